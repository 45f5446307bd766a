package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadResponse;

import java.lang.ref.WeakReference;

/**
 * Receives the big sync (full event database download) progress from the event download service
 * and passes its start, success and failure on to the {@link DownsyncManager}
 */
class BigSyncHandler extends Handler {

    private final WeakReference<DownsyncManager> managerReference;

    BigSyncHandler(DownsyncManager manager) {
        super(Looper.getMainLooper());
        managerReference = new WeakReference<>(manager);
    }

    @Override
    public void handleMessage(Message msg) {
        DownsyncManager manager = managerReference.get();
        // the download service sends every client the messages of all its tasks; big sync tasks are of type 2
        if (manager == null || msg.what != 2 || !(msg.obj instanceof EventDownloadResponse)) {
            return;
        }

        EventDownloadResponse response = (EventDownloadResponse) msg.obj;
        Message step = response.getMessage();
        if (step == null) {
            return;
        }

        switch (step.what) {
            case 2:
                // the database download started
                manager.sendMessage(2);
                break;
            case 0:
                // the new database is in place
                manager.unbindBigSyncService();
                manager.notifyContentResolverForBigSync();
                manager.finishSync(true, true);
                manager.sendMessage(4);
                break;
            case 5:
                manager.unbindBigSyncService();
                manager.finishSync(true, false);
                manager.sendMessage(5);
                break;
            default:
                break;
        }
    }
}
