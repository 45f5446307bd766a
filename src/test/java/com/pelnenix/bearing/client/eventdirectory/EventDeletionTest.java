/*
 * Downloads a public event and waits until the server holds the device's push registration for it.
 * It then shows the deletion confirm dialog on a bare host activity and confirms it. Afterwards
 * the event must be marked not downloaded, its database file and asset path must be gone, and the
 * server must drop the registration.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDeletionConfirmDialog;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.file.FileManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EventDeletionTest extends EventJobs {

    @Test
    public void confirmingTheDeletionRemovesTheEventAndItsPushRegistration() throws Exception {
        downloadThroughActivity(PUBLIC_EVENT);
        // Waiting for the registration first means the later check can show it is removed, not
        // merely that it never existed.
        waitFor("the push registration", () -> server.pushRegistrations(deviceToken()).contains(PUBLIC_EVENT));
        Event event = SyncObject.findFirstByOid(Event.class, PUBLIC_EVENT);

        // A plain AppCompatActivity hosts the dialog and supplies the fragment manager it is shown
        // through.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventDeletionConfirmDialog dialog = EventDeletionConfirmDialog.newInstance(LightWeightEvent.fromEvent(event));
        List<LightWeightEvent> deleted = new ArrayList<>();
        // The listener records the event and runs the removal itself, so what happens after the
        // confirmation is decided here.
        dialog.setOnDeletedListener(lightWeightEvent -> {
            deleted.add(lightWeightEvent);
            new EventRemovalTask(lightWeightEvent.getOid()).removeEvent();
        });
        dialog.show(host.getSupportFragmentManager(), EventDeletionConfirmDialog.TAG);
        // Idling the main looper runs the fragment transaction, so getDialog returns the shown
        // AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // One confirmation must call the listener exactly once.
        assertEquals(1, deleted.size());
        assertFalse(SyncObject.findFirstByOid(Event.class, PUBLIC_EVENT).isDownloaded());
        assertFalse(new File(DatabaseHelper.getEventDBFullPathForOid(PUBLIC_EVENT)).exists());
        assertFalse(new File(FileManager.getEventAssetAbsolutePath(PUBLIC_EVENT)).exists());
        // The server's unsubscription is waited for rather than checked once.
        waitFor("the push unsubscription", () -> !server.pushRegistrations(deviceToken()).contains(PUBLIC_EVENT));
    }
}
