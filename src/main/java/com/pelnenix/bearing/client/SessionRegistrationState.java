package com.pelnenix.bearing.client;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the open screens that a session's place in My Schedule changed, with the
 * local broadcast {@code com.pelnenix.schedule.scheduleItemsChanged}: extra
 * {@code changeType} ("sessionsAdded", "sessionsRemoved", "sessionsFull",
 * "sessionsPending") and extra {@code changedOid} (the session's oid).
 */
public class SessionRegistrationState {

    /**
     * Broadcasts that the session was added to or removed from My Schedule.
     */
    public static void sendAddRemoveBroadcast(boolean added, String sessionOid) {
        sendBroadcast(added ? "sessionsAdded" : "sessionsRemoved", sessionOid);
    }

    /**
     * Broadcasts the given change of the session.
     */
    public static void sendBroadcast(String changeType, String sessionOid) {
        Intent intent = new Intent("com.pelnenix.schedule.scheduleItemsChanged");
        intent.putExtra("changeType", changeType);
        intent.putExtra("changedOid", sessionOid);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }
}
