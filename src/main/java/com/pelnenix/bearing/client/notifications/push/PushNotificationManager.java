package com.pelnenix.bearing.client.notifications.push;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

import java.util.Date;

public class PushNotificationManager implements PushTokenCallback {

    private PushProvider pushProvider;
    private EventPushSubscription eventPushSubscription;
    private static final String TAG = PushNotificationManager.class.getSimpleName();

    public PushNotificationManager(PushProvider pushProvider, EventPushSubscription eventPushSubscription){
        this.pushProvider = pushProvider;
        this.eventPushSubscription = eventPushSubscription;
    }

    /**
     * Starts listening if already registered, otherwise registers for a push token
     */
    public void enablePushNotifications(){
        if(pushProvider.isRegistered()){
            pushProvider.startListening();
        } else {
            pushProvider.register(this);
        }
    }

    /**
     * Stops listening for push notifications
     */
    public void disablePushNotifications(){
        pushProvider.stopListening();
    }

    /**
     * Process a push notification
     * @param bundle
     */
    public void onPushReceived(Bundle bundle){
        String eventOid = bundle.getString("event_oid", "");
        if(pushProvider.isPushEnabled() && eventPushSubscription.hasEventSubscription(eventOid)) {
            saveLastPush(eventOid, bundle.getString("message", ""), new Date());
            new ShowPushNotificationAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        }
    }

    /**
     * Saves the last push event message and the datetime it was received
     *
     * @param message push event
     * @param date when the push was received
     */
    private void saveLastPush(String eventOid, String message, Date date) {
        PushNotification pushNotification = new PushNotification(message,
                date);
        PreferencesHelper.setLastPushNotification(eventOid, pushNotification);
    }

    /**
     * Called by push provider when token has changed
     */
    public void onTokenRefreshed() {
        if(pushProvider.isPushEnabled()){
            pushProvider.register(new PushTokenCallback() {
                @Override
                public void onTokenReady(String newToken) {
                    PreferencesHelper.setPushToken(newToken);
                    eventPushSubscription.unsubscribeAll();
                    eventPushSubscription.subscribeAll();
                }
            });
        }
    }

    /**
     * Called by push provider after registration with a push token ready to be used.
     * @param newToken
     */
    @Override
    public void onTokenReady(String newToken) {
        String currentToken = PreferencesHelper.getPushToken();
        boolean tokenChanged = TextUtils.isEmpty(currentToken) ||  !currentToken.equals(newToken);
        //Always set the push token. If it already exists, no harm no foul;
        PreferencesHelper.setPushToken(newToken);
        if(eventPushSubscription.isFirstOpen() || tokenChanged){
            eventPushSubscription.subscribeAll();
        }
        if(pushProvider.isPushEnabled()) {
            pushProvider.startListening();
        }
    }
}
