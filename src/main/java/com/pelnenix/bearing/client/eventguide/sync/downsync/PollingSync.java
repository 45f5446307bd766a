/*
 * Asks the polling SDK to sync, at most once per configured interval. The last request time is
 * static, so it is shared by every PollingSync and by resetLastSyncTime, and creating an instance
 * resets it to zero. When the SDK reports it is not initialized, the SDK is forced to initialize
 * for the selected event and the time is left unchanged, so the next call tries again. A done
 * message is sent whether or not a sync was requested.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Messenger;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.pollingsdk.client.SurveyPollingInitializer;
import com.pelnenix.util.CCLogger;
import com.cvent.pollingsdk.NotInitializedException;
import com.cvent.pollingsdk.PollingSDK;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Syncs with the polling service provider
 */
public class PollingSync implements ISyncTask {

    private static final String TAG = PollingSync.class.getSimpleName();

    protected static long lastSyncTime;

    private final AtomicBoolean interrupt;

    public PollingSync(final AtomicBoolean interrupt) {
        this.interrupt = interrupt;
        lastSyncTime = 0;
    }

    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(final Messenger messenger) throws InterruptedException {
        if (PollingSDK.initialized() && hasPassedFiveMinutes()) {
            try {
                PollingSDK.requestSync();

                // Recorded only after requestSync returns, so a failed request does not start a
                // new interval.
                lastSyncTime = System.currentTimeMillis();

            } catch (NotInitializedException e) {
                CCLogger.error(TAG, "sync", "PollingSDK is not initialized while requesting sync.", e);
                SurveyPollingInitializer.getInstance().forceInitializePollingSDK(Event.getSelectedEventOid());
            }
        }

        SyncTaskHelper.sendDoneMessage(this, messenger);
    }

    @Override
    public void interrupt() {
        this.interrupt.set(true);
    }

    /**
     * Sets the last sync time to 0, thus forcing the next sync to actually run
     */
    public static void resetLastSyncTime() {
        lastSyncTime = 0;
    }

    /**
     * Has the configured polling sync interval passed since this task last ran?
     */
    protected boolean hasPassedFiveMinutes() {
        int intervalingMinutes = ApplicationDelegate.getContext().getResources().getInteger(R.integer.polling_sdk_sync_interval_in_minutes);

        // The elapsed time must exceed the interval strictly: with 5 minutes configured, 300000 ms
        // since the last sync is not enough. After a reset to zero the check passes on the next
        // call.
        return System.currentTimeMillis() - lastSyncTime > TimeUnit.MINUTES.toMillis(intervalingMinutes);
    }
}
