/*
 * Resolves a messaging channel for a set of receivers, opens the attendee picker for a new
 * message, and checks the cached channels for a one-to-one exchange. processChannel is a suspend
 * call that switches to the IO dispatcher. It reads cached subscriptions when offline or asks
 * MessagingAPI when online, then hands any channel found to setupChannelBundle. That step packs
 * the channel name, the receivers and two block flags into a Bundle.
 */
package com.pelnenix.bearing.client.eventguide.messaging.util

import android.app.Activity
import android.os.Bundle
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingAPI
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MessagingHelper {

    /**
     * Requires a non-empty receiver list, because index 0 is read. The "messaging_blocked" flag
     * reflects only that first receiver.
     */
    private fun MessagingChannel.setupChannelBundle(messageReceiverOids: List<String>): Bundle {
        val channelBundle = Bundle()
        channelBundle.putString("messaging_channel", name)
        channelBundle.putStringArray("messaging_users", messageReceiverOids.toTypedArray())
        val isReceiverBlocked = isBlockedBy(messageReceiverOids[0])
        channelBundle.putBoolean("messaging_blocked", isReceiverBlocked)
        channelBundle.putBoolean("messaging_blocking", isBlockedBy(User.getInstance().oid))
        return channelBundle
    }

    @JvmStatic
    suspend fun processChannel(messageReceiverOids: List<String>): Bundle? {
        return withContext(Dispatchers.IO) {
            val channel = if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                // Offline: use the single cached channel whose members are exactly the receivers and the user
                val memberOids = (messageReceiverOids + User.getInstance().oid).toSet()
                // singleOrNull yields null when no cached channel matches or when several do. For
                // receivers [a] and user u, a channel of {a, u} matches, but {a, u, b} does not.
                MessagingSubscriptions().readChannels().values.singleOrNull { channel ->
                    channel.users.map { it.oid }.toSet() == memberOids
                }
            } else {
                // The current user's oid is added to the receivers, as in the offline path.
                MessagingAPI().requestChannel(messageReceiverOids + User.getInstance().oid)
            }
            // A null channel makes the whole result null, so callers must handle a null Bundle.
            channel?.setupChannelBundle(messageReceiverOids)
        }
    }

    @JvmStatic
    fun openGroupMessagePicker(activity: Activity, vararg messageReceiverOids: String) {
        val initAttendees: ArrayList<Attendee> = ArrayList()
        // Only the first oid is looked up to preselect an attendee. If it is not found, the picker
        // opens with none selected.
        if (messageReceiverOids.isNotEmpty()) {
            Attendee.findFirstByField(Attendee::class.java, "messaging_id", messageReceiverOids.first())?.also {
                initAttendees.add(it)
            }
        }

        activity.startActivity(
            AttendeePickerActivity.buildAttendeePickerIntent(
                ApplicationDelegate.getContext(),
                AttendeePickerViewModel.Type.MESSAGE,
                emptyArray<Attendee>(),
                initAttendees
            )
        )
        // Called right after startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * For receiver a and user u, a channel {u, a} counts, while a group {u, a, b} does not.
     */
    @JvmStatic
    fun hasExchangedMessages(messageReceiverOid: String): Boolean {
        // True when a cached one-to-one channel with the receiver exists
        return MessagingSubscriptions().readChannels().values.any { channel ->
            channel.users.any { it.oid == messageReceiverOid } &&
                    channel.users.size == 2
        }
    }
}
