package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Tells the screens showing the user's schedule that it changed
 */
public class MyScheduleNotificationUtils {

    /**
     * Broadcasts that schedule items changed (after a change was synced with the server)
     */
    public static void sendSyncStatusChangedNotification() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .sendBroadcast(new Intent("com.pelnenix.schedule.scheduleItemsChanged"));
    }
}
