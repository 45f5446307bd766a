/*
 * Shows an invitations-style list with a floating action button that appears only while the list
 * has content and the user is signed in. The button is set up when the view is created. While the
 * fragment is started, a local broadcast receiver listens for the empty-state action and shows or
 * hides the button. The receiver is registered in onStart and unregistered and dropped in onStop,
 * so those two calls must stay paired.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.invitations.view.InvitationsFragment
import com.pelnenix.view.StyledFloatingActionButton

class AppointmentsFragment : InvitationsFragment() {


    private var fab: StyledFloatingActionButton? = null
    private var receiver: BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        fab = rootView?.findViewById<StyledFloatingActionButton>(R.id.list_floating_action_button)
        fab?.setOnClickListener(FabClickListener)

        // This sets only the initial state. Later changes arrive through the broadcast registered
        // in onStart.
        if (!isPageEmpty() && AuthenticationHelper.isAuthenticated()) {
            fab?.show()
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // A missing extra counts as empty, so the button is hidden unless the sender
                    // reports that content is visible.
                    val isEmpty = intent.getBooleanExtra("com.pelnenix.empty_state_visible", true)
                    showFloatinActionButton(!isEmpty)
                }
            }
        }
        // Registration needs the host activity as its context. If the fragment is detached,
        // nothing is registered and the button gets no updates.
        val activity = activity
        val theReceiver = receiver
        if (activity != null && theReceiver != null) {
            val filter = IntentFilter()
            filter.addAction("com.pelnenix.empty_state_action")
            LocalBroadcastManager.getInstance(activity).registerReceiver(theReceiver, filter)
        }
    }


    override fun onStop() {
        val activity = activity
        val theReceiver = receiver
        if (activity != null && theReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(theReceiver)
        }
        // Cleared so the next onStart builds a fresh receiver.
        receiver = null
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showFloatinActionButton(show: Boolean) {
        if (show) {
            fab?.show()
        } else {
            fab?.hide()
        }
    }


    override fun getContentId(): Int {
        return R.layout.appointments_recyclerview_layout
    }
}
