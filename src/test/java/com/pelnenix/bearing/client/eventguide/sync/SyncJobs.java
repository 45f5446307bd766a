package com.pelnenix.bearing.client.eventguide.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.eventdirectory.EventJobs;
import com.pelnenix.bearing.client.global.controller.SplashController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The sync's jobs run in the open guide: an event is downloaded and opened as the app does (download,
 * splash, the guide that the splash's intent resolves to), and the down-syncs that the guide starts are counted.
 */
public abstract class SyncJobs extends EventJobs {

    protected final AtomicInteger downsyncs = new AtomicInteger();

    protected ActivityController<? extends Activity> openGuide(String eventOid) throws Exception {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downsyncs.incrementAndGet();
            }
        }, new IntentFilter("com.pelnenix.downsync.finished"));
        Intent splash = downloadThroughActivity(eventOid);
        Intent guide = shadowOf(Robolectric.buildActivity(SplashController.class, splash).setup().get()).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(guide, 0);
        return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), guide).setup();
    }

    /** Lets the 60 seconds between two down-syncs pass and waits for the next one to finish. */
    protected void nextDownsync() throws InterruptedException {
        int done = downsyncs.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the next down-sync", () -> downsyncs.get() > done);
    }
}
