package com.pelnenix.bearing.client.notifications.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventNotification;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * PushNotificationRecoveryManager ensures that the application can recover
 * when a push notification fails to arrive.
 */
public class PushNotificationRecoveryManager {

    private static final String TAG = PushNotificationRecoveryManager.class.getSimpleName();

    /**
     * Check to see if push notifications are enabled and the notification is not null.
     *
     * Then check to see if the push notification can be found in the preferences.
     * If not, and the notification is older than the allowed threshold, reset the push settings.
     *
     * @param eventNotification
     * @return true if the push registration was reset
     */
    public boolean checkForMissingPushNotifications(EventNotification eventNotification) {
        if (NotificationSyncHelper.isPushEnabled() && eventNotification != null) {
            logCheck(eventNotification);
            Context context = ApplicationDelegate.getContext();
            int allowedMinutesToMissPush = context.getResources().getInteger(R.integer.missing_push_notification_threshold_in_minutes);
            boolean notificationReceived = pushNotificationReceived(eventNotification);
            boolean hasReachedTimeThreshold = (eventNotification.getElapsedTimeInMinutesSinceCreation() > allowedMinutesToMissPush);
            if(!notificationReceived && hasReachedTimeThreshold) {
                resetPushRegistration(context);
                //Even if we reset the push notification we still save the notification,
                // so the same missing notification does not trigger another reset.
                saveLastPushNotification(eventNotification);
                return true;
            }
        }
        return false;
    }

    /**
     * Reset push registration
     * @param context
     */
    public void resetPushRegistration(Context context){
        if(context == null){
            CCLogger.error("Error resetting push registration. Null context");
            return;
        }

        deleteInstanceIdNotOnMainThread();
        resetRegisteredFlag(context);
        NotificationSyncHelper.enablePushNotifications(true);
        NotificationSyncHelper.registerForEventNotifications();
        logRecovery();
    }

    /**
     * Reset the registered preferences flag
     *
     * @param context
     */
    private void resetRegisteredFlag(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("registrationComplete", false).apply();
    }

    /**
     * Call delete instance Id if we are not on main thread.
     * Otherwise call it off the main thread.
     */
    public void deleteInstanceIdNotOnMainThread(){
        if(ThreadUtil.isOnMainThread()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteInstanceId();
                }
            });
        } else {
            deleteInstanceId();
        }
    }

    /**
     * Call FirebaseInstanceId.getInstance().deleteInstanceId();
     */
    private void deleteInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            CCLogger.error("Error trying to deleteInstanceId");
        }
    }

    /**
     * Saves the last push message and the datetime it was received
     *
     * @param eventNotification the message received from CC
     */
    private void saveLastPushNotification(EventNotification eventNotification) {
        PushNotification pushNotification = new PushNotification(eventNotification);
        PreferencesHelper.setLastPushNotification(Event.getSelectedEventOid(), pushNotification);
    }

    /**
     * Is the push notification the same as the one we already received
     *
     * @param eventNotification
     * @return
     */
    private boolean pushNotificationReceived(EventNotification eventNotification) {
        boolean received = false;
        PushNotification pushNotification = PreferencesHelper.getLastPushNotification(Event.getSelectedEventOid());
        if(pushNotification != null && eventNotification != null && eventNotification.getEventMessage() != null) {
            received =  eventNotification.getEventMessage().equals(pushNotification.getMessage());
        }
        return received;
    }

    private void logCheck(EventNotification eventNotification) {
    }

    private void logRecovery() {
        CCLogger.error(TAG, "logRecovery", "Reset push pegistration requested", new Exception(TAG));
    }
}
