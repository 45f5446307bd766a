/*
 * Sends locally queued changes to the server on a background sync thread, but only while the
 * network is reachable, the upsync queue has at least one item and an event is selected.
 * `doSyncTask` checks those conditions and calls `sendChangesToServer`. That method claims the
 * shared syncing flag with `compareAndSet`, checks for interruption and then hands the work to an
 * `UpSyncHelper`. The flag is cleared in `doSyncTask`'s `finally` block. The helper is created on
 * first use and shares this thread's cache and thread-killed flag.
 */
package com.pelnenix.bearing.client.eventguide.sync.upsync;

import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClientThread;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

/**
 * Thread that sends locally queued changes to the Hub when the network is available.
 */
public class UpSyncClientThread extends SynchronizationClientThread {
    public final static String TAG = UpSyncClientThread.class.getSimpleName();
    private UpSyncHelper _userUpsync;
    /**
     * Each new `UpsyncCache` clears its static queue and reloads it from storage, so creating this
     * thread resets that queue.
     */
    private final UpsyncCache cache = new UpsyncCache();

    public UpSyncClientThread() {
        super("UpSyncClientThread");
    }

    @Override
    protected void doSyncTask() throws InterruptedException {
        // Don't upsync when we don't have connectivity or there is nothing to upsync
        if (NetworkAvailabilityCheck.isNetworkAvailable() && cache.peek() != null) {
            try {
                logStart();

                if (Event.getSelectedEvent() == null) {
                    CCLogger.warn(TAG, "doSyncTask", "No event selected skipping upsync");
                } else {
                    sendChangesToServer();
                }

            } catch (InterruptedException ie) {
                CCLogger.warn(this.getClass(), "run", "interrupted" + ie.getMessage());
                // Rethrown so the caller sees the interruption; the `finally` block still clears
                // the syncing flag and logs the end.
                throw ie;
            } finally {
                // Resets the flag that `sendChangesToServer` claimed, so the next round can claim
                // it again.
                getIsSyncing().set(false);
                logEnd();
            }
        }
    }

    public void sendChangesToServer() throws InterruptedException {
        // Only the caller that flips the flag from false to true proceeds; if a sync is already
        // marked as running, this returns without syncing.
        if (getIsSyncing().compareAndSet(false, true)) {
            synchronized (this) {
                // Checked before the network work starts; `isInterrupted` reads the interrupt
                // status without clearing it.
                if (isInterrupted()) {
                    throw new InterruptedException("UpSyncThread interrupted");
                }
            }

            getUserUpsync().sync();
        }
    }

    public void logEnd() {
    }

    public void logStart() {
    }

    public UpsyncCache getUpSyncCache() {
        return cache;
    }

    public UpSyncHelper getUserUpsync() {
        // Built on first call and reused after that, so every sync goes through the same helper
        // and the same cache.
        if (_userUpsync == null) {
            _userUpsync = new UpSyncHelper(getThreadKilled(), cache);
        }
        return _userUpsync;
    }
}
