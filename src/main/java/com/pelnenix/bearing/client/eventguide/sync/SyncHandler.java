package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives sync state messages on the main thread and publishes each state through its {@link SyncObservable}
 */
public class SyncHandler extends Handler {

    private final SyncObservable observable = new SyncObservable();

    public SyncHandler() {
        super(Looper.getMainLooper());
    }

    public SyncObservable getObservable() {
        return observable;
    }

    @Override
    public void handleMessage(Message msg) {
        observable.setSyncState(msg.what);
        observable.notifyObservers();
    }
}
