/*
 * Describes the live Q&A row of a session card from its Q&A state, with every text read once, when
 * the row is made. While the state is inactive, the row shows the heading and the submission
 * guideline, with no action text and no action. While it is active, it shows the heading and a
 * submit-question action instead of the guideline.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/**
 * The live Q&A of the session happening now: asks a question while the Q&A is open
 */
class LiveQAActionViewModel(state: SessionLiveQAState, session: Session) : ScheduleActionViewModel {
    override val iconResId = 0
    override val heading: String = ApplicationDelegate.getContext().getString(R.string.session_detail_live_q_a_title)
    override val description: String =
        if (state.isActive) "" else ApplicationDelegate.getContext().getString(R.string.session_detail_live_q_a_submission_guideline)
    override val actionText: String =
        if (state.isActive) ApplicationDelegate.getContext().getString(R.string.session_detail_live_q_a_submit_question) else ""
    override val actionIcon = 0
    override val action: ((View) -> Unit)? = if (!state.isActive) null else { view ->
        val url = CompassUriBuilder().apply {
            encodedPath("nx://questionSubmission")
            appendQueryParameter("session_oid", session.oid)
            appendQueryParameter("isModerator", state.isModerator.toString())
            appendQueryParameter("post_question_url", state.postQuestionUrl)
        }.toString()
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, url))
    }
}
