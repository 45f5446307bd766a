package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for the SynchronizationClient worker threads
 *  Runs doSyncTask() repeatedly, sleeping getPollInterval() between runs,
 *  until the thread is interrupted.
 */
public abstract class SynchronizationClientThread extends Thread
{
    private static final String TAG = SynchronizationClientThread.class.getSimpleName();
    private final AtomicBoolean _killThread  = new AtomicBoolean();
    private final AtomicBoolean _isSyncing  = new AtomicBoolean();

    public SynchronizationClientThread(String threadName)
    {
        super(threadName);
    }

    protected AtomicBoolean getIsSyncing()
    {
        return _isSyncing;
    }

    public boolean isSyncing()
    {
        return _isSyncing.get();
    }

    protected AtomicBoolean getThreadKilled()
    {
        return _killThread;
    }

    /**
     * Interrupts the thread, sets the _killThread boolean to true
     */
    @Override
    public void interrupt()
    {
        super.interrupt();
        _killThread.set(true);
    }

    @Override
    public void run() {
        super.run();

        this.setPriority(Thread.MIN_PRIORITY);

        synchronized (this) {
            try {
                Looper.prepare();

                while (!interrupted()) {
                    //Do the polling/actual syncing. This happens in the daughter class
                    doSyncTask();

                    sleep(getPollInterval());

                }
            } catch (InterruptedException e) {
                // interrupted: leave the loop
            }
        }

    }

    /**
     * Throws InterruptedException, perform Runnable-esque operations
     * @throws InterruptedException
     */
    protected abstract void doSyncTask() throws InterruptedException;

    protected long getPollInterval() {
        return 60 * 1000;
    }

}
