package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A looper thread whose messages are handed to {@link #handleMessage(Message)} on the thread itself
 */
public abstract class SyncHandlerThread extends HandlerThread {

    private Handler handler;

    public SyncHandlerThread(String name) {
        super(name);
    }

    /**
     * Handles a message sent to this thread's handler
     */
    protected abstract void handleMessage(Message msg);

    /**
     * The handler of this thread, or null when the thread has not started
     */
    public synchronized Handler getHandler() {
        if (handler == null && getLooper() != null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    SyncHandlerThread.this.handleMessage(msg);
                }
            };
        }
        return handler;
    }
}
