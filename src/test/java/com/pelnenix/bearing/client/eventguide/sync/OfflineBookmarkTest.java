/*
 * Checks that a bookmark made offline waits in the retry cache and is sent exactly once when the
 * device is back online. The test fakes a disconnected Wi-Fi network and stops the server, then
 * bookmarks the keynote. It then restores the network and the server, sets up the event directory
 * and starts the guide's intent again. Finally it reads the bookmarks file kept under the work
 * directory for this event and user.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.net.httpclient.CachedHttpRetry;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineBookmarkTest extends SyncJobs {

    @Test
    public void aBookmarkMadeOfflineIsSentOnceOnline() throws Exception {
        Path kept = Paths.get(System.getProperty("standin.work", "target/standin"), "store", PUBLIC_EVENT, "u-0001-alice", "bookmarks.json");
        // Deleting the file first means any bookmark found later comes from this run.
        Files.deleteIfExists(kept);
        openGuide(PUBLIC_EVENT);
        signIn("tok-alice-5f2c9e");
        waitFor("the first down-sync", () -> downsyncs.get() > 0);

        // the device goes offline
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that the same object can be restored when the
        // device goes back online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        server.stop();
        new BookmarkHelper(guide, "activities", 0).bookmarkSingle("activities", "ac23-keynote");
        // Exactly one cache entry shows that the bookmark is held back for the network rather than
        // sent or lost.
        waitFor("the bookmark to wait for the network", () -> CachedHttpRetry.entries(app, PUBLIC_EVENT).size() == 1);

        // back online; the user goes to the event directory and back to the guide
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The server restarts on baseUrl's port, so the address the app uses reaches it again.
        server.start(URI.create(baseUrl).getPort());
        Robolectric.buildActivity(EventDirectoryController.class).setup();
        start(guide.getIntent());
        waitFor("the bookmark to be sent", () -> CachedHttpRetry.entries(app, PUBLIC_EVENT).isEmpty());

        String bookmarks = new String(Files.readAllBytes(kept), StandardCharsets.UTF_8);
        assertTrue(bookmarks, bookmarks.contains("\"entity_oid\": \"ac23-keynote\""));
        // Splitting on the key gives one more piece than it has occurrences. Exactly one
        // entity_oid therefore means the bookmark was stored once, not once per retry.
        assertEquals(1, bookmarks.split("\"entity_oid\"").length - 1);
    }
}
