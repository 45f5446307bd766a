/*
 * Checks that adding a session to My Schedule offline queues the change in the upSyncCache setting
 * and uploads it once the network returns. After signing in and the first down-sync, the test
 * fakes a disconnected Wi-Fi network and adds the keynote. It then restores the saved network,
 * sets up the event directory and starts the guide's intent again. Success is the user's schedule
 * items file appearing with the keynote's oid, and the queue losing its schedule_items entry.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UpsyncTest extends SyncJobs {

    @Test
    public void aChangeQueuedOfflineIsUploadedOnceOnline() throws Exception {
        Path kept = Paths.get(System.getProperty("standin.work", "target/standin"), "store", PUBLIC_EVENT, "u-0001-alice", "schedule_items.json");
        // Removing the file beforehand makes its appearance the sign that this run's upload
        // arrived.
        Files.deleteIfExists(kept);
        openGuide(PUBLIC_EVENT);
        signIn("tok-alice-5f2c9e");
        waitFor("the first down-sync", () -> downsyncs.get() > 0);

        // offline, the user adds the keynote to the schedule: the change waits in the up-sync queue
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        MyScheduleHandler.addToSchedule(SyncObject.findFirstByOid(Session.class, "ac23-keynote"));
        // The queued change is found by the table name in the setting's text, without parsing it.
        assertTrue(EventSetting.settingValueForName("upSyncCache").contains("schedule_items"));

        // back online; the user goes to the event directory and back to the guide
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Robolectric.buildActivity(EventDirectoryController.class).setup();
        start(guide.getIntent());
        // The server is never stopped here, so only the device's network state holds the upload
        // back.
        waitFor("the change to be uploaded", () -> Files.exists(kept));

        String items = new String(Files.readAllBytes(kept), StandardCharsets.UTF_8);
        assertTrue(items, items.contains("ac23-keynote"));
        // The queue's emptying is polled separately from the file check.
        waitFor("the queue to empty", () -> !EventSetting.settingValueForName("upSyncCache").contains("schedule_items"));
    }
}
