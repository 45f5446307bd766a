/*
 * Shows a progress dialog on the main thread while MessagingHelper resolves a channel for the
 * given receivers, then opens the send-message screen with that channel. A missing activity or a
 * null channel shows a short "messaging unavailable" toast instead. All work runs in one
 * main-thread scope that cancel() tears down.
 */
package com.pelnenix.bearing.client.eventguide.messaging

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SendMessageAction {

    /**
     * Shared by every startMessage call. Once cancel() has run, later launches in this scope start
     * already cancelled and their bodies do not run.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    fun startMessage(activity: FragmentActivity?, vararg receiverOids: String?) = mainScope.launch {
        val progressDialogFragment = ThemedProgressDialogFragment()
        val fragmentManager = activity?.supportFragmentManager

        if (fragmentManager == null) {
            val message = R.string.messaging_messaging_unavailable
            Toast.makeText(ApplicationDelegate.getContext(), message, Toast.LENGTH_SHORT).show()
            return@launch
        }

        progressDialogFragment.show(fragmentManager, "themed_progress_dialog_fragment")
        // Null receiver ids are dropped before the lookup. A null result means no channel could be
        // obtained and is handled below, after the dialog is gone.
        val processChannel = MessagingHelper.processChannel(receiverOids.filterNotNull())
        // Dismissing only when the dialog is attached avoids acting on a fragment that never got
        // added. Allowing state loss avoids the exception a plain dismiss throws after the
        // activity has saved its state.
        if (progressDialogFragment.isAdded) {
            progressDialogFragment.dismissAllowingStateLoss()
        }

        if (processChannel == null) {
            val message = R.string.messaging_messaging_unavailable
            Toast.makeText(ApplicationDelegate.getContext(), message, Toast.LENGTH_SHORT).show()
            return@launch
        }

        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(ApplicationDelegate.getContext(), "nx://sendMessage")
        intent.putExtra("channel_bundle", processChannel)
        // activity is non-null here, otherwise fragmentManager would have been null
        activity?.startActivityForResult(intent, 901)
    }

    fun cancel() {
        mainScope.cancel()
    }
}
