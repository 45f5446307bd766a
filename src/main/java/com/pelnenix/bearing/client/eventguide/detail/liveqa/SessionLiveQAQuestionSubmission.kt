/*
 * Posts the question on the IO dispatcher, then back on the caller's context dismisses the
 * progress dialog found by its tag. A 201 reply closes the activity with an OK result; any other
 * status re-enables submitting and shows a no-connection alert.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa

import androidx.appcompat.app.AppCompatActivity
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class SessionLiveQAQuestionSubmission(private val url: String,
                                    private val fragment: SessionLiveQAAskQuestionFragment,
                                    private val question: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only the blocking post and the wait for its response run on IO; everything after resumes
        // on the dispatcher that invoked this.
        val result = withContext(Dispatchers.IO) {
            CompassHttpClient.getInstance().post(url, buildJSONBody(question), null).waitForResponse()
        }

        // If the fragment has no activity, the safe calls skip the dismiss, the result and the
        // alert's host.
        val progressDialog = fragment.activity
                ?.supportFragmentManager
                ?.findFragmentByTag("progressDialogTag")
                as SessionLiveQAAskQuestionFragment.ProgressDialogFragment?

        progressDialog?.dismiss()

        // Only 201 counts as success, so a 200 reply still takes the error branch.
        when (result.statusCode) {
            201  -> {
                // The result is set before finish so that the launching activity receives
                // RESULT_OK.
                fragment.activity?.setResult(AppCompatActivity.RESULT_OK)
                fragment.activity?.finish()
            }
            else -> {
                // Submitting is enabled again so the user can retry after the failure.
                fragment.enableSubmitButton()
                AlertDialogFragment.buildAndShowDialog(R.string.live_q_a_question_no_connection_title,
                                                       R.string.live_q_a_question_no_connection_message,
                                                       android.R.string.ok,
                                                       fragment.activity,
                                                       null)
            }
        }
    }
}
