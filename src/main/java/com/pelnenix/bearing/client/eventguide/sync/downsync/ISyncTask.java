package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Messenger;

/**
 * A unit of synchronization work; it reports its end to the given messenger
 */
public interface ISyncTask {

    /**
     * Runs the sync without anyone to notify
     */
    void sync() throws InterruptedException;

    /**
     * Runs the sync and sends its done message to the messenger
     */
    void sync(Messenger messenger) throws InterruptedException;

    /**
     * Asks a running sync to stop
     */
    void interrupt();
}
