package com.pelnenix.bearing.client.eventguide.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.GuideJobs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;

/** The sync's jobs run in the open guide, which starts the down-syncs; these are counted as they finish. */
public abstract class SyncJobs extends GuideJobs {

    /**
     * Counts every finished down-sync since this test began; callers compare values and never
     * reset it.
     */
    protected final AtomicInteger downsyncs = new AtomicInteger();

    @Before
    public void countDownsyncs() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downsyncs.incrementAndGet();
            }
        }, new IntentFilter("com.pelnenix.downsync.finished"));
    }

    /** Signs in to the open event as the user of the token (as its login page hands it over), with the user's profile. */
    protected void signIn(String token) throws Exception {
        // The token is limited to the open event's oid, so signIn needs the guide open first.
        AuthenticationHelper.saveAccessToken(new JSONObject().put("access_token", token).put("limited_to", guide.getActiveEvent().getOid()).toString());
        // The profile is fetched before returning, so the user is known when the test goes on.
        inBackground("the user's profile", () -> new UserSync().sync());
    }

    /** Lets the 60 seconds between two down-syncs pass and waits for the next one to finish. */
    protected void nextDownsync() throws InterruptedException {
        // Read before time moves, so a sync that ends during idleFor still counts as the next one.
        int done = downsyncs.get();
        // One second past the 60 s interval, so the timer surely fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the next down-sync", () -> downsyncs.get() > done);
    }
}
