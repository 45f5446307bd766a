package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.res.Resources

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.Notification
import com.pelnenix.bearing.client.model.SyncObject

import java.util.Observer

/**
 * The side navigation's row that opens the event's notifications (the notifications tab of the activity feed),
 * badged with the number of unread notifications.
 */
class NotificationsItemModel(resources: Resources, event: Event) :
    SingleBadgeableItemModel(
        resources,
        event,
        resources.getString(R.string.activity_feed_notifications_title),
        R.drawable.icon_notifications,
        "nx://eventCompass?fragment=notifications"
    ) {

    // Notifications are saved by the sync and marked read by the notifications screen.
    private val notificationStateObserver = Observer { _, _ -> updateUnreadCount() }

    init {
        Notification.registerStateChangeObserver(notificationStateObserver)
        updateUnreadCount()
    }

    private fun updateUnreadCount() {
        updateBadge {
            SyncObject.getCount(
                Notification::class.java,
                "notification_state = ?",
                Notification.NotificationState.UNREAD.toString()
            ).toInt()
        }
    }

    override fun onStop() {
        super.onStop()
        Notification.unregisterStateChangeObserver(notificationStateObserver)
    }
}
