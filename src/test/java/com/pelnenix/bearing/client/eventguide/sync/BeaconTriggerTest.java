/*
 * Drives the beacon flow in Robolectric. Location permission, the Bluetooth LE feature and an
 * enabled adapter are faked before the museum guide opens. Both start-up prompts are answered with
 * their negative button, and the beacon monitoring service is then run from the start intent the
 * app requested. A sighting of the tour's beacon must post a notification whose tap goes through
 * the global navigation receiver to the event guide, carrying the tour session's detail URL. The
 * analytics engine is then run on the beacon-triggered action, and the triggers and history
 * screens must each list one row.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.pelnenix.bearing.GlobalNavigationReceiver;
import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.beacons.BeaconMonitoringService;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.util.analytics.TrackedActionType;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BeaconTriggerTest extends SyncJobs {

    @Test
    public void aBeaconInRangeNotifiesAndItsTapOpensTheTriggersPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        openGuide(MUSEUM);
        // the user declines push notifications, then, 15 s later, agrees to the beacons
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Advancing the main looper's clock by 16 seconds runs every task posted within that time,
        // which gets past the 15-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProgramStart.settle();
        // The service is built from the intent the app itself asked the system to start, so it
        // runs with the app's own extras. Start id 1 identifies this start.
        Robolectric.buildService(BeaconMonitoringService.class, startedService(BeaconMonitoringService.class.getName()))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // the device sees the tour's beacon close by
        BeaconManager.seen(new Beacon("b9407f30-f5f8-466e-aff9-25556b57fe6d", 1, 7, -59, -50));
        // Idling the main looper lets the monitoring code react to the sighting before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The first posted notification is taken to be the beacon's. Its content intent is
        // inspected before it is sent.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GlobalNavigationReceiver.class.getName(), tap.getComponent().getClassName());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Activities started along the way are skipped until the event guide controller. If none
        // was started, opened ends up null, which the next assertion catches.
        while (opened != null && !EventGuideController.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals("nx://detail?tableName=activities&oid=acmu-tour-am", opened.getStringExtra("nx_url_to_open_next"));

        // the trigger is logged: the analytics engine runs it through
        Intent logged = startedService(AnalyticsEngine.class.getName());
        // The engine may have been asked to start several times. Intents are taken in order until
        // one carries the beacon-triggered action type, and != compares that enum constant by
        // identity.
        while (logged.getSerializableExtra("com.pelnenix.analytics.actionType") != TrackedActionType.EVENT_BEACON_TRIGGERED) {
            logged = startedService(AnalyticsEngine.class.getName());
        }
        // Once the engine has run with that intent, its getInstance must return a non-null
        // instance.
        Robolectric.buildService(AnalyticsEngine.class, logged).create().startCommand(0, 2);
        assertNotNull(AnalyticsEngine.getInstance());

        // the beacon screens: the event's trigger that the app monitors, the region the device entered
        ListView triggers = ProgramStart.find(open("nx://beaconTriggers").getWindow().getDecorView(), ListView.class);
        // waitFor polls for the expected count, because the list may fill only after the screen
        // opens.
        waitFor("the triggers", () -> triggers.getAdapter().getCount() == 1);
        // The trigger row's cursor is read at column index 1, which must hold the trigger's name.
        assertEquals("Tour meeting point", ((Cursor) triggers.getAdapter().getItem(0)).getString(1));
        ListView history = ProgramStart.find(open("nx://beaconHistory").getWindow().getDecorView(), ListView.class);
        waitFor("the region entered", () -> history.getAdapter().getCount() == 1);
    }

    /** The next service the app asked the system to start of that class. */
    private Intent startedService(String className) {
        Intent started = shadowOf(app).getNextStartedService();
        // Services of other classes are taken off the queue and skipped, so a later call sees only
        // services started after this match.
        while (!className.equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }
}
