/*
 * Checks that a notification pushed by the event server is shown, and that tapping it opens the
 * guide's notifications tab. Outside hosts are routed away and Firebase's init provider is created
 * by hand. The test then opens the public guide, accepts the push prompt and broadcasts an
 * imitation Firebase message carrying the server's notification. The messaging-event service start
 * that this broadcast produces is fed to the app's push service, and the shown notification's text
 * is checked. Its tap must start the home screen with the notifications URL queued, and following
 * that shows the notifications fragment.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.NotificationsFragment;
import com.pelnenix.bearing.client.eventguide.controller.FragmentController;
import com.pelnenix.bearing.client.notifications.push.sns.PushMessagingService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PushNotificationTest extends SyncJobs {

    @Test
    public void aPushedMessageShowsItsNotificationAndItsTapOpensTheNotificationsTab() throws Exception {
        // this device reaches only this machine: Google's services (the push token, Firebase's installations) are out of reach
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only localhost connects directly. Every other host goes through an HTTP proxy on
                // the loopback address, port 9, so it stays on this machine.
                return "localhost".equals(uri.getHost()) ? List.of(Proxy.NO_PROXY)
                        : List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
            }

            // Failed proxy connections are ignored, and the error is left to the caller.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // the system creates Firebase's provider at the process's start
        Robolectric.buildContentProvider(FirebaseInitProvider.class)
                .create(app.getPackageManager().resolveContentProvider("com.pelnenix.appEtm9gEc744.firebaseinitprovider", 0));
        openGuide(PUBLIC_EVENT);
        // the user allows push notifications
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.settle();

        // the event centre pushes a notification; Google Play services delivers it to the app
        JsonObject sent = server.sendNotification(PUBLIC_EVENT, "Lunch is served in the atrium", null);
        // The broadcast imitates a Firebase Cloud Messaging delivery: the receive action, the
        // app's package, the default sender id and a message id built from the notification's oid.
        // The server's oid, event and message ride along as data extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("google.message_id", "0:" + sent.get("oid").getAsString())
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId)).putExtra("oid", sent.get("oid").getAsString())
                .putExtra("event_oid", PUBLIC_EVENT).putExtra("message", sent.get("message").getAsString()));
        ProgramStart.settle();
        // The broadcast makes the app ask to start a service. Other started services are skipped
        // until the intent with the MESSAGING_EVENT action, which is then given to the app's push
        // service.
        Intent messagingEvent = shadowOf(app).getNextStartedService();
        while (!"com.google.firebase.MESSAGING_EVENT".equals(messagingEvent.getAction())) {
            messagingEvent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(PushMessagingService.class, messagingEvent).create().startCommand(0, 1);
        // The notification may be posted after the service returns, so it is polled for.
        waitFor("the notification", () -> !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Lunch is served in the atrium", shadowOf(shown).getContentText().toString());
        shown.contentIntent.send();
        ProgramStart.settle();
        Intent home = shadowOf(app).getNextStartedActivity();
        // Activities are skipped until one whose data URI host is home. A null data URI counts as
        // no host, so getHost is never called on null.
        while (!"home".equals(home.getData() == null ? null : home.getData().getHost())) {
            home = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("nx://sNotifications", home.getStringExtra("nx_url_to_open_next"));
        // Starting the home activity and then the activity it starts next follows the queued URL
        // to the notifications tab.
        Activity tab = startNext(start(home));
        assertEquals(NotificationsFragment.class, ((FragmentController) tab).getSupportFragmentManager()
                .findFragmentById(R.id.container).getClass());
    }
}
