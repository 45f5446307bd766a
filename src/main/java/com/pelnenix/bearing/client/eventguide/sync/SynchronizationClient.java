/*
 * Runs a download manager, an upload thread and an HTTP retry task as one process-wide sync
 * controller, and reacts to sync state changes reported through its SyncHandler's observable.
 * startSync and stopSync drive all three together. When update is called back, it does one of
 * three things depending on the state: hands table-change notification to a background task, stops
 * syncing during a large redownload, or restarts syncing and broadcasts the outcome locally. The
 * upload thread and download manager are created lazily and shared through the single instance.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.upsync.UpSyncClientThread;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.httpclient.HttpRetryTask;
import com.pelnenix.bearing.net.queue.QueuedShareItem;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SynchronizationClient loads the DownSync and UpSync thread
 * classes and manages them on the client side.  It listens for
 * status updates over the internal DownSync and UpSync
 * messaging interface.
 *
 */
public class SynchronizationClient implements Observer
{
    private static final String TAG = SynchronizationClient.class.getSimpleName();

    /**
     * Registers this client as an observer of the handler's observable so state changes reach
     * update; this runs once, when the static instance is initialised at class load.
     */
    protected SynchronizationClient() {
        syncHandler = new SyncHandler();
        syncHandler.getObservable().addObserver(this);
    }

    private static SynchronizationClient instance = new SynchronizationClient();

    public static synchronized SynchronizationClient getInstance(){
        return instance;
    }

    public SyncHandler getSyncHandler() {
        return syncHandler;
    }

    /**
     * Handler for sync messages; its observable notifies this client of sync state changes.
     */
    protected final SyncHandler syncHandler;
    private UpSyncClientThread _upSyncThread;
    private DownsyncManager downsyncManager;

    /**
     * Queues an item for upsync.
     * @param upsyncItem item to upsync
     */
    @Deprecated
    public void enqueueUpsyncItem(QueuedShareItem upsyncItem)
    {
        // Creates the upload thread if needed but does not start it; the item waits in its cache
        // until the thread runs.
        getUpSyncThread().getUpSyncCache().enqueue(upsyncItem);
    }

    /**
     * Getter method for the downsyncManager class
     * @return  DownsyncManager
     */
    DownsyncManager getDownsyncManager() {
        if (downsyncManager == null) {
            // Created on first use with a fresh AtomicBoolean; every later start, stop and
            // redownload call reuses this manager.
            downsyncManager = new DownsyncManager(new AtomicBoolean());
        }
        return downsyncManager;
    }

    void startDownSyncThread(long sleepAmount)
    {
        getDownsyncManager().setSyncHandler(syncHandler);
        getDownsyncManager().start().sync();
    }

    void stopDownSyncThread()
    {
        getDownsyncManager().stop();
    }

    synchronized UpSyncClientThread getUpSyncThread() {
        // Synchronized so concurrent callers get one shared thread object instead of each creating
        // its own.
        if(_upSyncThread == null)
        {
            _upSyncThread = new UpSyncClientThread();
        }

        return _upSyncThread;
    }

    public void startUpSyncThread(long sleepTime)
    {
        UpSyncClientThread upsyncThread = getUpSyncThread();
        // A thread that is already syncing is left alone; otherwise it is started only if not
        // alive, because a Java Thread can be started just once.
        if ( upsyncThread.isSyncing() ) {
            // do nothing
            return;
        }

        if (!upsyncThread.isAlive()) {
            upsyncThread.start();
        }
    }

    void stopUpSyncThread()
    {
        if(_upSyncThread == null) return;
        if(_upSyncThread.isAlive())
            _upSyncThread.interrupt();
        // Dropping the reference makes the next getUpSyncThread build a new thread, since an
        // interrupted or finished Thread cannot be restarted.
        _upSyncThread = null;
    }

    /**
     * Stops the downsync and upsync threads.
     * No error is thrown if they're already dead.
     */
    public synchronized void stopSync()
    {
        stopDownSyncThread();
        stopUpSyncThread();
        HttpRetryTask.stopRetryTask();
        // After the workers stop, a message whose obj is 0 is posted to the handler.
        Message msg = Message.obtain();
        msg.obj = 0;
        syncHandler.sendMessage(msg);
    }

    /**
     * Starts the sync threads(Downsync and Upsync) if they are not running.
     * @param sleepTime unused
     */
    public synchronized void startSync(long sleepTime)
    {
        startDownSyncThread(sleepTime);
        startUpSyncThread(sleepTime);
        HttpRetryTask.startRetryTask(Event.getSelectedEventOid());
    }

    private boolean isBigSyncing = false;

    public void forceRedownloadDatabase(String databaseUrl) {
        getDownsyncManager().forceRedownloadEventDatabase(databaseUrl);
        // The flag stays set until update sees state 4 or 5 and clears it.
        isBigSyncing = true;
    }

    public boolean isBigSyncing() {
        return isBigSyncing;
    }

    @Override
    public void update(Observable observable, Object data) {
        // A null observable passes the cast and returns at the check below.
        SyncObservable observed = (SyncObservable)observable;

        if (observed == null) {
            return;
        }

        switch(observed.getSyncState()) {
            case 1:
                notifyTablesChanged(observed);
                break;
            // State 2 broadcasts the started action, stops all syncing and raises the big-sync
            // flag.
            case 2:
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.synchronizationClient.started"));
                this.stopSync();
                isBigSyncing = true;
                break;
            case 4:
            case 5:
                // States 4 and 5 both restart syncing and clear the flag; only the broadcast
                // differs, success for 4 and failed for 5.
                this.startSync(0);
                isBigSyncing = false;
                String action = observed.getSyncState() == 4 ? "com.pelnenix.synchronizationClient.success" : "com.pelnenix.synchronizationClient.failed";
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent(action));
                break;
            default:
                break;
        }
    }

    private void notifyTablesChanged(SyncObservable observed) {
        // Uses the shared thread pool rather than the serial AsyncTask executor, so it does not
        // queue behind other serial tasks.
        new NotifyTablesChangedTask(this, observed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
