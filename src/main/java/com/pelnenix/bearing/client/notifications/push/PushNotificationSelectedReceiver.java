/*
 * Handles the broadcast sent when a user opens a push notification. The bundle under the
 * "extraPushNotification" extra is parsed into a Notification on a background thread. Back on the
 * main thread, the open is logged to analytics and the notification's event is made the selected
 * event. The user is then either sent to the login page with a post action, or the notification's
 * URL content is opened directly.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.NamedAsyncTask;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.Date;

public class PushNotificationSelectedReceiver extends BroadcastReceiver {

    private static final String TAG = PushNotificationSelectedReceiver.class.getSimpleName();
    /**
     * Instance flag that gates only the two verbose log calls in onPostExecute. It starts false,
     * so those logs are skipped unless it is changed.
     */
    private boolean DEBUG = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Get information about the notification being opened
        final Bundle pushData = intent.getBundleExtra("extraPushNotification");
        // Intents without the push bundle extra are ignored, and no task is started.
        if(pushData == null){
            return;
        }

        // Parsing runs in doNamedInBackground, while onPostExecute runs on the main thread, which
        // is where the login redirect or the URL opening happens.
        final AsyncTask<Void, Void, Notification> pushAsyncTask = new NamedAsyncTask<Void, Void, Notification>() {
            @Override
            protected Notification doNamedInBackground() {
                Notification notification = null;
                try {
                    // Retrieve Notification from bundle
                    notification = Notification.fromBundle(pushData);

                } catch (Exception e){
                    // Any parse exception is logged together with the raw message. Null is then
                    // returned, so onPostExecute stops early.
                    CCLogger.error(TAG, "openNotification", String.format(
                            "Error converting push notification into a JSON Object. " +
                                    "context = %s, PushMessage = %s. Error message = %s",
                            PushNotificationSelectedReceiver.this,
                            pushData.get("message"), e.getLocalizedMessage()), e);
                }
                return notification;
            }

            @Override
            protected void onPostExecute(Notification notification) {
                if(notification == null){
                    CCLogger.error(TAG, "openNotification", "Error - notification JSON could not be converted to usable object.");
                    return;
                }

                String eventOid = notification.getEventOid();
                // Without an event oid there is nothing to look up or select, so the notification
                // is dropped.
                if(TextUtils.isEmpty(eventOid)) {
                    CCLogger.warn(TAG, "openNotification", "event oid was null. Ignoring notification");
                    return;
                }

                Date publishedAt = notification.getPublishedAt();
                String nxUrl = notification.getNxUrl();

                // This can be null when no stored Event has this oid. In that case analytics gets
                // an empty short name, and the post action gets a null event but still has the
                // oid.
                Event pushEvent = SyncObject.findFirstByOid(Event.class, eventOid);
                AnalyticsEngine.logPushEvent(nxUrl, eventOid, pushEvent != null ? pushEvent.getShortName() : "");
                if(DEBUG){
                    CCLogger.log(TAG, "openNotification", String.format("Notification = %s, publishedAt = %s opened at %s", notification, publishedAt, new Date()));
                }

                if(DEBUG){
                    CCLogger.log(TAG, "openNotification", "Opening notification with nxUrl = " + nxUrl);
                }

                PushNotificationPostAction postAction = new PushNotificationPostAction(pushEvent, eventOid, nxUrl);
                // The event is selected before the login check, which is made for the selected
                // event.
                Event.setSelectedEvent(eventOid);
                if(AuthenticationHelper.isUserRequiredToLogInForSelectedEvent()) {
                    // The post action is handed to the login redirect instead of being run here.
                    AuthenticationHelper.redirectToLoginPage(eventOid, postAction, true);
                } else {
                    postAction.openURLContent(context);
                }
            }
        };

        pushAsyncTask.execute();
    }
}
