package com.pelnenix.bearing.client.eventguide.detail.liveqa

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Lets an attendee type a question for a session's live Q&A and posts it to the session's
 * "post_question_url" (an argument of the nx://questionSubmission link). A posted question
 * finishes the activity with RESULT_OK; a failed one enables the submit button again.
 */
class SessionLiveQAAskQuestionFragment : Fragment() {

    /**
     * onDestroy cancels this scope. A post still running then has its result dropped, so the
     * dialog is not dismissed and the activity does not finish.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)
    private var questionField: EditText? = null
    private var submitButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // This converts 16dp to pixels. For example, density 2.0 gives 32 px of padding on each
        // side.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        questionField = EditText(context).apply {
            setHint(R.string.session_detail_live_q_a_submit_question)
            gravity = Gravity.TOP or Gravity.START
            minLines = 4
        }
        submitButton = Button(context).apply {
            setText(R.string.session_detail_live_q_a_submit_question)
            setOnClickListener { submitQuestion() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(questionField, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(submitButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.END
            })
        }
    }

    private fun submitQuestion() {
        // Blank or whitespace-only text trims to empty and posts nothing, with no message to the
        // user.
        val question = questionField?.text?.toString()?.trim().orEmpty()
        if (question.isEmpty()) {
            return
        }
        // Without a non-empty "post_question_url" argument a tap does nothing. Otherwise the
        // button is disabled before posting, so a second tap cannot post the question twice.
        arguments?.getString("post_question_url")?.takeIf { it.isNotEmpty() }?.let { url ->
            submitButton?.isEnabled = false
            // This tag must match the one SessionLiveQAQuestionSubmission looks up to dismiss the
            // dialog.
            activity?.supportFragmentManager?.let {
                ProgressDialogFragment().show(it, "progressDialogTag")
            }
            mainScope.launch(block = SessionLiveQAQuestionSubmission(url, this, question))
        }
    }

    /**
     * Lets the user submit again, after a question could not be posted.
     */
    fun enableSubmitButton() {
        submitButton?.isEnabled = true
    }

    override fun onDestroyView() {
        // The views are dropped with the view. Calls made after this, such as enableSubmitButton,
        // find null and do nothing.
        questionField = null
        submitButton = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainScope.cancel()
    }

    /**
     * The spinner shown while a question is being posted.
     */
    class ProgressDialogFragment : ThemedProgressDialogFragment() {
        /**
         * The dialog can't be dismissed by the user. It stays until the submission dismisses it.
         */
        init {
            isCancelable = false
        }
    }
}

/**
 * The body posted for a live Q&A question.
 */
internal fun buildJSONBody(question: String): JSONObject {
    return JSONObject().put("question", question)
}
