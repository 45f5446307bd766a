/*
 * Downloads a public event and then hands the download manager a big sync request directly. A
 * download callback and a local broadcast receiver record what happens. The test checks that the
 * request completes with its sync results and that a migration broadcast names the event. It also
 * checks that the event database file has been replaced and that every cache file naming the event
 * has been cleared.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadCallback;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadManager;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventBigsyncTest extends EventJobs {

    @Test
    public void bigSyncReplacesTheEventDatabaseFromTheServer() throws Exception {
        downloadThroughActivity(PUBLIC_EVENT);
        Path database = Paths.get(DatabaseHelper.getEventDBFullPathForOid(PUBLIC_EVENT));
        Object downloadedFile = Files.readAttributes(database, BasicFileAttributes.class).fileKey();
        // the big sync works on its own event, whichever is selected
        Event.setSelectedEvent((Event) null);

        List<String> results = new ArrayList<>();
        // The callback records only completions and failures; progress updates are ignored.
        EventDownloadManager.getInstance().addCallback(new EventDownloadCallback() {
            @Override
            public void onDownloadProgressUpdate(int taskType, int currentStep, String eventOid) {
            }

            @Override
            public void onDownloadCompleted(int taskType, int currentStep, String eventOid, ArrayList<String> syncResults, boolean isUserInitiated) {
                // Each outcome becomes one string, taskType:oid:results, so the assertion below
                // compares a single value.
                results.add(taskType + ":" + eventOid + ":" + syncResults);
            }

            @Override
            public void onDownloadFailed(int taskType, int currentStep, String eventOid, Exception e, boolean isUserInitiated) {
                results.add("failed " + taskType + ":" + eventOid + ":" + e);
            }
        });
        List<String> migrated = new ArrayList<>();
        // Collects the oid extra of each didMigrateDb broadcast sent through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                migrated.add(intent.getStringExtra("oid"));
            }
        }, new IntentFilter("com.pelnenix.didMigrateDb"));
        // Plants a cache file that names the event, so the check at the end can show it is
        // removed.
        new File(app.getCacheDir(), "stale-" + PUBLIC_EVENT).createNewFile();

        // The request is built with task type 4, the event's oid and the URL of its database zip
        // on the server, and is marked as user-initiated.
        EventDownloadManager.getInstance().executeTask(new EventDownloadRequest.Builder()
                .taskType(4)
                .eventOid(PUBLIC_EVENT)
                .databaseUrl(baseUrl + "/files/" + PUBLIC_EVENT + "/database.zip")
                .isUserInitiated(true)
                .build());
        // Any callback, success or failure, ends the wait; a failure string then fails the
        // equality below.
        waitFor("the big sync", () -> !results.isEmpty());

        // The completion is expected to report task type 2, not the 4 requested, with sync results
        // of [activities].
        assertEquals("2:" + PUBLIC_EVENT + ":[activities]", results.get(0));
        waitFor("the migration broadcast", () -> migrated.contains(PUBLIC_EVENT));
        // A different fileKey shows that the database was replaced by a new file.
        assertNotEquals(downloadedFile, Files.readAttributes(database, BasicFileAttributes.class).fileKey());
        // list with a filter keeps only the names that contain the oid, so an empty array means
        // the planted file and any other cache file for the event are gone.
        String[] left = app.getCacheDir().list((dir, name) -> name.contains(PUBLIC_EVENT));
        assertEquals(0, left.length);
    }
}
