/*
 * Downloads the public event through the downloading activity and follows what it starts. It
 * checks the saved event row, the non-empty event database, the theme file moved out of the temp
 * folder, and the server's push registration for this device. It then builds the splash from the
 * handed-on intent and checks that the splash starts the guide and finishes.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.file.FileManager;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EventDownloadTest extends EventJobs {

    @Test
    public void tappingAnEventDownloadsItsDatabaseAndFilesRegistersForPushAndHandsItToTheSplash() throws Exception {
        // Returns the intent the activity started once it finished, or null if it started nothing.
        Intent next = downloadThroughActivity(PUBLIC_EVENT);

        assertNotNull(next);
        assertEquals(SplashController.class.getName(), next.getComponent().getClassName());
        // The event travels as a parcelable extra under this key, and the splash reads it from
        // there.
        Event handedOn = next.getParcelableExtra("com.pelnenix.activeEvent");
        assertEquals(PUBLIC_EVENT, handedOn.getOid());

        Event saved = SyncObject.findFirstByOid(Event.class, PUBLIC_EVENT);
        assertTrue(saved.isDownloaded());
        // A length above zero shows the database file was written, not just created empty.
        assertTrue(new File(DatabaseHelper.getEventDBFullPathForOid(PUBLIC_EVENT)).length() > 0);
        // the assets archive brought the theme, moved to the event's folder
        assertTrue(new File(FileManager.getEventAssetAbsolutePath(PUBLIC_EVENT), "theme.json").exists());
        // no archive is left in the temp folder
        String[] left = new File(FileManager.getTempAbsolutePath()).list((dir, name) -> name.startsWith(PUBLIC_EVENT));
        // list returns null when the temp folder does not exist, so null counts as nothing left.
        assertTrue(left == null || left.length == 0);

        // Registration runs after the activity has finished, so it is polled on the server side by
        // this device's UDID.
        waitFor("the push registration", () -> server.pushRegistrations(deviceToken()).contains(PUBLIC_EVENT));

        // the splash hands the event on to the guide
        SplashController splash = Robolectric.buildActivity(SplashController.class, next).setup().get();
        // Checks the splash's own start request; the guide activity is not built here.
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("eventGuide", guide.getData().getHost());
        assertEquals(PUBLIC_EVENT, guide.getStringExtra("eventOid"));
        assertTrue(splash.isFinishing());
    }
}
