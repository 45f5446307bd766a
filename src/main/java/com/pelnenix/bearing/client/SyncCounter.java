/*
 * Counts live activities that implement IActiveEventContext and starts or stops
 * SynchronizationClient sync from that count. increment starts sync when the count is positive and
 * sync is off. decrement schedules a stop five seconds after the count falls to zero, and a later
 * increment cancels that stop. ensure restarts sync if it is off while the count is positive.
 * increment and ensure stop sync at once for any activity that is not an event context.
 */
package com.pelnenix.bearing.client;

import android.app.Activity;
import android.os.Handler;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.map.MapInflateManager;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.CCLogger;

import java.util.concurrent.TimeUnit;

public class SyncCounter {
    private static final String TAG = SyncCounter.class.getSimpleName();
    /**
     * Bound to the looper of the constructing thread, so delayed stops run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Only the latest scheduled stop is kept; stopSync and increment cancel it.
     */
    private Runnable delayedStop;
    protected int syncableActivityCount = 0;
    protected boolean syncIsEnabled;

    public SyncCounter() {
    }

    public void increment(Activity activity) {
        // A non-event activity leaves the count unchanged but ends sync immediately.
        if (!(activity instanceof ActiveEventHelper.IActiveEventContext)) {
            if (this.syncIsEnabled) {
                this.stopSync();
            }

        } else {
            ++this.syncableActivityCount;
            if (this.syncShouldRun()) {
                if (!this.syncIsEnabled) {
                    CCLogger.verbose(TAG, "increment: ", "will start sync");
                    SynchronizationClient.getInstance().startSync(0L);
                    this.syncIsEnabled = true;
                } else {
                    // Sync is already on, so a pending stop is cancelled. Closing one event screen
                    // and opening another within five seconds keeps sync running.
                    this.handler.removeCallbacks(this.delayedStop);
                }
            }

        }
    }

    /**
     * Unlike increment, this never changes the count; it only repairs the enabled state.
     */
    public void ensure(Activity activity) {
        boolean isActiveEventActivity = activity instanceof ActiveEventHelper.IActiveEventContext;
        if (!isActiveEventActivity) {
            if (this.syncIsEnabled) {
                this.stopSync();
            }

        } else {
            if (isActiveEventActivity && this.syncShouldRun() && !this.syncIsEnabled) {
                CCLogger.verbose(TAG, "ensure: ", "resume/start sync due to sync was stopped unintentionally.");
                SynchronizationClient.getInstance().startSync(0L);
                this.syncIsEnabled = true;
            }

        }
    }

    public void decrement(Activity activity) {
        if (!(activity instanceof ActiveEventHelper.IActiveEventContext)) {
            // Non-event activities never incremented the count, so they must not lower it.
            return;
        }
        --this.syncableActivityCount;
        // For example, the count going from 1 to 0 with sync on posts a stop that runs after 5000
        // ms, unless an increment cancels it first.
        if (!this.syncShouldRun() && this.syncIsEnabled) {
            CCLogger.verbose(TAG, "decrement: ", "will stop sync");
            this.delayedStop = new Runnable() {
                public void run() {
                    CCLogger.verbose(TAG, "run:", "stopping sync");
                    SyncCounter.this.stopSync();
                }
            };
            long SYNC_STOP_DELAY = TimeUnit.SECONDS.toMillis(5L);
            this.handler.postDelayed(this.delayedStop, SYNC_STOP_DELAY);
        }

    }

    /**
     * Besides stopping sync, this halts map inflation and records now as the selected event's
     * inactivity time.
     */
    private void stopSync() {
        SynchronizationClient.getInstance().stopSync();
        this.syncIsEnabled = false;
        // Removes a still-pending delayed stop so it cannot run a second time.
        this.handler.removeCallbacks(this.delayedStop);
        MapInflateManager.getInstance().stop();
        PreferencesHelper.setInactivityTimestampForEvent(Event.getSelectedEventOid(), System.currentTimeMillis());
    }

    /**
     * Sync should run only while at least one event activity is counted.
     */
    public synchronized boolean syncShouldRun() {
        return this.syncableActivityCount > 0;
    }
}
