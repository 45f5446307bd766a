/*
 * Downloads the public event, then opens it while the app's serial AsyncTask executor is held
 * back, and pauses the opening screen before that work can run. It releases the executor and waits
 * until the queued work has drained. It then idles the main looper and checks that resuming the
 * screen makes it finish.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EventOpeningReturnTest extends EventJobs {

    @Test
    public void anEventWhoseMigrationEndsWhileTheAppIsAwayOpensOnReturn() throws Exception {
        downloadThroughActivity(PUBLIC_EVENT);

        // the user leaves before the migration ends, and comes back after
        CountDownLatch away = new CountDownLatch(1);
        // Blocks the serial executor, so any task the opening activity queues waits behind this
        // one.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { away.await(); } catch (InterruptedException e) { } });
        // Paused right after setup, so the queued work can only finish while the screen is in the
        // background.
        ActivityController<EventOpeningActivity> controller = Robolectric.buildActivity(EventOpeningActivity.class,
                EventOpeningActivity.buildEventOpeningIntent(app, PUBLIC_EVENT, "Northwind Developer Summit 2023", null)).setup().pause();
        // Releases the blocking task; the activity's queued work can now run.
        away.countDown();
        CountDownLatch migrated = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this latch drops only after
        // the tasks queued before it have run.
        AsyncTask.SERIAL_EXECUTOR.execute(migrated::countDown);
        assertTrue(migrated.await(60, TimeUnit.SECONDS));
        // Delivers the posted results to the main thread while the screen is still paused.
        shadowOf(Looper.getMainLooper()).idle();

        controller.resume();
        waitFor("the event to open", controller.get()::isFinishing);
    }
}
