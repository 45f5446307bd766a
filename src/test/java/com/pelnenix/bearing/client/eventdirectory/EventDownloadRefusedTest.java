/*
 * Downloads the private event, which ends in the download-failed dialog, and checks that nothing
 * moves on or is kept: the activity stays open, starts no other screen, marks no event as
 * downloaded and leaves no event database file.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EventDownloadRefusedTest extends EventJobs {

    @Test
    public void aDownloadTheServerRefusesShowsTheFailureAndKeepsNothing() throws Exception {
        EventDownloadingActivity activity =
                Robolectric.buildActivity(EventDownloadingActivity.class, downloadIntent(PRIVATE_EVENT)).setup().get();
        // The activity asks the service 300 ms after it starts, so idling 400 ms gets past that
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // Polls through EventJobs.waitFor, because the download answer arrives from background
        // threads.
        waitFor("the failure dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialogTagDownloadFailed") != null);

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Event event = SyncObject.findFirstByOid(Event.class, PRIVATE_EVENT);
        // Either outcome passes: no row was saved, or a row exists but is not marked downloaded.
        assertTrue(event == null || !event.isDownloaded());
        assertFalse(new File(DatabaseHelper.getEventDBFullPathForOid(PRIVATE_EVENT)).exists());
    }
}
