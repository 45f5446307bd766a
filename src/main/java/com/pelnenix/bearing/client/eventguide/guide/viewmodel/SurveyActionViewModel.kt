package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.pollingsdk.client.SurveyHelper

/**
 * A survey of a session shown under it on a Guide card; the row that heads the group (isLast) carries the
 * surveys' icon, title and call to action.
 */
class SurveyActionViewModel(
    survey: Survey,
    session: Session,
    isLast: Boolean = true,
    val showSeparator: Boolean = false
) : ScheduleActionViewModel {
    override val iconResId = if (isLast) R.drawable.icon_surveys else 0
    override val heading: String = if (isLast) ApplicationDelegate.getContext().getString(R.string.session_detail_surveys_title) else ""
    override val description: String = if (isLast) ApplicationDelegate.getContext().getString(R.string.session_detail_surveys_call_to_action) else ""
    override val actionText: String = survey.name ?: ""
    override val actionIcon = 0
    override val action: ((View) -> Unit)? = { view -> SurveyHelper(survey, session, view.context).launchSurvey() }
}
