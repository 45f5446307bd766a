/*
 * Runs an ISyncTask's sync on a background thread through NamedAsyncTask, asks the sync to
 * interrupt itself if the task is cancelled, and drops its reference to the sync once the task
 * completes normally.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import com.pelnenix.bearing.client.NamedAsyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.util.CCLogger;

public class AsyncSyncTask extends NamedAsyncTask<Void, Void, Void> {
    private static final String TAG = AsyncSyncTask.class.getSimpleName();
    private ISyncTask syncTask;

    public AsyncSyncTask(ISyncTask syncTask) {
        this.syncTask = syncTask;
    }

    public ISyncTask getSyncTask() {
        return syncTask;
    }

    @Override
    protected Void doNamedInBackground() {
        try {
            // An interrupted sync is logged at verbose level rather than rethrown, and the task
            // still finishes with a null result.
            syncTask.sync();
        } catch (InterruptedException e) {
            CCLogger.verbose(TAG, "doInBackground: ", "task interrupted.");
        }
        return null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        // Reads the field once; it is null after onPostExecute has run, and then there is nothing
        // to interrupt.
        ISyncTask syncTask = this.syncTask;
        if (syncTask != null) {
            syncTask.interrupt();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Releases the sync task after normal completion, so getSyncTask returns null from then
        // on.
        syncTask = null;
    }
}
