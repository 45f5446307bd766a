package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventguide.attendees.SortIndexUpdateTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ContactSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.DatabaseSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.PollingSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.eventguide.sync.eventsync.EventSync;
import com.pelnenix.bearing.client.eventguide.sync.themesync.ThemeSync;
import com.pelnenix.bearing.client.eventguide.sync.usersync.UserAggregateSync;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.notifications.NotificationSync;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.testing.CCSyncTimeStampStore;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used by {@link SynchronizationClient} to perform high-level management of commands that need to start or stop sync
 *
 * It uses 3 threads:
 *  1 - uses a message handler to actually run the sync jobs.
 *  2 - to manage the downloading and import of a full database ("bigsync")
 *  3 - main thread (for the java class - there are other threads that handle intermediate operations)
 */
public class DownsyncManager {

    //region *** Fields ***
    private static final String TAG = DownsyncManager.class.getSimpleName();
    private final AtomicBoolean killThread;
    SyncHandler syncHandler;
    private SyncHandlerThread downsyncThread;
    private final HashSet pendingTasks = new HashSet(9);
    private Bundle bigSyncBundle;

    // Things related to bigsync
    private CountDownLatch eventDownloadServiceCountDownLatch = new CountDownLatch(1);
    private final Handler downsyncMgrHandler = new Handler(new Handler.Callback() {
        boolean shouldHandleMessage = true;
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            // Only task-done (0) and bigsync-request (1) messages are ignored while disabled;
            // message 2 always gets through, so sync() can switch handling back on.
            if (shouldHandleMessage == false && (msg.what == 0 || msg.what == 1))
            {
                // We're not suppose to actually perform any work
                return false;
            }

            int whatCode = msg.what;
            String taskType = (String)msg.obj;
            switch (whatCode)
            {
                case 0:
                    // A sync task has finished
                    pendingTasks.remove(taskType);
                    if (pendingTasks.size() <= 0)
                    {
                        // Two cases here:
                        // 1 - we have a background bigsync thread we need to start
                        // 2 - sync is complete
                        if (bigSyncBundle != null)
                        {
                            // The bigsync saved by message 1 starts only after every regular task
                            // has reported done; this path returns false and schedules no restart.
                            startBigSync();
                            handled = false;
                        } else {
                            // The attendee sort index is rebuilt on the thread pool before
                            // finishSync, so the next sync is scheduled only after the rebuild.
                            if (Attendee.AttendeeSortOrder.hasChanged()) {
                                new SortIndexUpdateTask(Attendee.AttendeeSortOrder.get()) {
                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);

                                        // now that we have updated the sort index for all the attendees remember the sort method used
                                        String siteId = EventSetting.settingValueForName("attendeeOrder");
                                        // Records the sort order just applied under
                                        // "last_attendee_sort_method".
                                        EventSetting.saveSettingValueForName(siteId, "last_attendee_sort_method");

                                        // re-enable downsync and send analytics
                                        finishSync();
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                finishSync();
                            }
                        }
                    }
                    break;

                // killThread is the same flag handed to every sync task in the constructor, so
                // setting it reaches tasks still running.
                case 1:
                    // Just tell us to kill the worker thread and save off the bigsync data
                    killThread.set(true);
                    bigSyncBundle = msg.getData();
                    break;

                // obj is "true" or "false" from getMesssageForHandleMessageState; any text other
                // than "false" enables handling.
                case 2:
                    // Sets whether we should process message.  false is used when we've signaled we're shutting down
                    shouldHandleMessage = !taskType.equalsIgnoreCase(Boolean.toString(false));

                default:

            }

            return handled;
        }
    });
    /**
     * Sent as replyTo with every task, so task done messages reach downsyncMgrHandler.
     */
    Messenger messenger = new Messenger(downsyncMgrHandler);
    /**
     * Registered with the download service (what 1) and unregistered (what 2) so its replies reach
     * BigSyncHandler.
     */
    private Messenger bigSyncMessenger = new Messenger(new BigSyncHandler(this));
    Messenger eventDownloadServiceMessenger = null;
    boolean eventDownloadServiceBound;
    private Runnable syncStartRunnable;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            eventDownloadServiceBound = true;
            eventDownloadServiceMessenger = new Messenger(service);

            try {
                // register this client with the download service
                Message msg = Message.obtain(null, 1);
                msg.replyTo = bigSyncMessenger;
                eventDownloadServiceMessenger.send(msg);
            } catch (RemoteException e) {
            }

            // Counted down even when registration fails, so the bigsync thread stops waiting.
            eventDownloadServiceCountDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            eventDownloadServiceMessenger = null;
            eventDownloadServiceBound = false;
        }
    };

    // store the different tasks we can sync
    private SparseArray<ISyncTask> tasks = new SparseArray<>();

    // endregion

    public DownsyncManager(AtomicBoolean killThread) {
        // Map keys are the what codes the worker thread receives from sendTask.
        this.killThread = killThread;

        // database sync is sent first
        tasks.put(5, new DatabaseSync());
        tasks.put(0, new ThemeSync(this.killThread));
        tasks.put(1, new UserSync(this.killThread));
        tasks.put(2, new AttendeeSync(this.killThread));
        tasks.put(3, new ContactSync(null, this.killThread));
        tasks.put(4, new UserAggregateSync(this.killThread));
        tasks.put(6, new EventSync(this.killThread));
        tasks.put(7, new NotificationSync(this.killThread));
        tasks.put(8, new PollingSync(this.killThread));
    }


    public boolean isSyncing() {
        return pendingTasks.size() > 0;
    }

    public void setSyncHandler(SyncHandler syncHandler) {
        this.syncHandler = syncHandler;
    }

    @NonNull
    protected SyncHandlerThread getDownSyncThread() {
        // Created lazily; stop() nulls it, so the next start() builds a new thread.
        if (downsyncThread == null)
        {
            downsyncThread = new SyncHandlerThread("DownSyncThread") {
                @Override
                protected void handleMessage(Message msg) {
                    final int syncObservableType = msg.what;
                    final Messenger replyTo = msg.replyTo;
                    ISyncTask task = tasks.get(syncObservableType);

                    if (null != task)
                    {
                        try {
                            task.sync(replyTo);
                        } catch (InterruptedException | IllegalStateException e) {
                            // A failed task still sends a done message, with code 3, so its name
                            // leaves pendingTasks and the sync can finish.
                            SyncTaskHelper.sendDoneMessage(task, replyTo, 3);
                        }
                    }
                    // tasks are still pending; let syncHandler know
                    if (pendingTasks.size() > 0)
                    {
                        // After each task, syncHandler gets what 1 while other tasks are still
                        // pending.
                        DownsyncManager.this.sendMessage(1);
                    }
                }
            };
        }

        return downsyncThread;
    }

    @NonNull
    public DownsyncManager start() {
        if (!getDownSyncThread().isAlive()) {
            getDownSyncThread().start();
        }

        return this;
    }

    public void sync() {
        if (!getDownSyncThread().isAlive())
        {
            CCLogger.warn(TAG, "sync: ", "called to sync but thread is not alive.  was it started?");
            return;
        }

        // don't allow another sync job while one is still in progress
        if (!isSyncing())
        {
            // allow the manager handler to process task messages again
            downsyncMgrHandler.sendMessageAtFrontOfQueue(getMesssageForHandleMessageState(true));

            // start sync
            // if a new task is added here - make sure to add it to the tasks map in the constructor
            sendTask(5,
                     0,
                     1,
                     2,
                     3,
                     4,
                     6,
                     7,
                     8);
        } else {
            CCLogger.warn(TAG, "sync: ", "already syncing. Current sync tasks: %s" + pendingTasks.toString());
        }

        // when a task in SyncThread.handleMessage is complete it will need to be
        // removed from the pending tasks
    }

    /**
    finishSync() - finishes a regular downsync by calling finish sync with parameters.
    */
    private void finishSync() {
        finishSync(false, true);
    }

    /**
    finishSync()
    1.  sends whatever analytics should have been sent.  the analytic sent out can depend on if it's a bigsync or if it's from a downsync
    2.  Sends message to general handler.
    3.  Post a runnable to handler's queue.  The runnable will be a means to kick off a new sync job after a configured time.
     */
    final void finishSync(boolean isBigSync, boolean shouldSendAnalytic) {
        // send analytic event.  Analytics for bigSync (and isUserInitiated) should be the same except one is a db Sync and the other is a normal sync
        if (isBigSync && shouldSendAnalytic) {
            AnalyticsEngine.incrementBigSyncCount();
            CCSyncTimeStampStore.getInstance().saveBigSyncTimeStamp();
        } else {
            if (shouldSendAnalytic) {
                AnalyticsEngine.incrementDownSyncCount();
            }
        }

        if (shouldSendAnalytic) {
            Intent intent = new Intent("com.pelnenix.downsync.finished");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }

        // Send message to whatever observer is waiting
        sendMessage(0);

        // Only regular syncs reschedule. Clearing the handler first leaves one pending restart, 60
        // * 1000 = 60000 ms from now.
        if (!isBigSync) {
            // after 60s, we call the sync task again
            downsyncMgrHandler.removeCallbacksAndMessages(null);
            downsyncMgrHandler.postDelayed(getSyncStartRunnable(), 60 * 1000);
        }
    }

    private Message getMesssageForHandleMessageState(boolean shouldHandleMessages) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = Boolean.toString(shouldHandleMessages);
        return msg;
    }

    public void stop() {
        // stop processing task messages and drop the pending ones
        downsyncMgrHandler.sendMessageAtFrontOfQueue(getMesssageForHandleMessageState(false));
        downsyncMgrHandler.removeMessages(0, null);

        downsyncMgrHandler.removeCallbacks(syncStartRunnable);
        // Drops tasks queued on the worker thread; quitSafely below lets the current message
        // finish.
        Handler threadHandler = getDownSyncThread().getHandler();
        if (threadHandler != null) {
            threadHandler.removeCallbacksAndMessages(null);
        }

        // clear pendingTasks and ask the thread to quit once its queue is drained
        pendingTasks.clear();
        if (!getDownSyncThread().quitSafely()) {
            CCLogger.warn(TAG, "stop: ", "thread asked to quit but returned false.  was it running?");
        }
        sendMessage(0);

        // Release the references so we can be safely garbage collected
        downsyncThread = null;

        // reset the lastSyncTime so the first sync doesn't try to use a marker
        PollingSync.resetLastSyncTime();
    }

    void bindBigSyncService() {
        ApplicationDelegate.getContext().bindService(new Intent(ApplicationDelegate.getContext(), EventDownloadService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    void unbindBigSyncService() {
        if (eventDownloadServiceBound)
        {
            if (eventDownloadServiceMessenger != null) {
                try {
                    // unregister this client from the download service
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = bigSyncMessenger;
                    eventDownloadServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            ApplicationDelegate.getContext().unbindService(serviceConnection);
            // A CountDownLatch cannot be reset, so a new one makes the next bigsync wait for the
            // next bind.
            eventDownloadServiceCountDownLatch = new CountDownLatch(1);
            eventDownloadServiceBound = false;
        }
    }

    private void startBigSync() {
        // The saved bundle is used once, then cleared.
        startBigSync(bigSyncBundle, false);
        bigSyncBundle = null;
    }

    private void startBigSync(Bundle bundle, final boolean isUserInitiated) {
        bindBigSyncService();

        // Cleared because message 1 set it to stop the regular tasks before this bigsync.
        killThread.set(false);
        final String bigSyncUrl = bundle.getString("big_sync_url");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits at most 8000 ms for onServiceConnected to count down; on timeout the
                    // bigsync is reported as failed.
                    boolean success = eventDownloadServiceCountDownLatch.await(8000, TimeUnit.MILLISECONDS);
                    if (success) {
                        EventDownloadRequest.Builder builder = new EventDownloadRequest.Builder();
                        builder.databaseUrl(bigSyncUrl)
                            .taskType(4)
                            .isUserInitiated(isUserInitiated)
                            .eventOid(Event.getSelectedEventOid());

                        // What 4 carries the request as obj.
                        Message msg = Message.obtain(null, 4, builder.build());
                        eventDownloadServiceMessenger.send(msg);
                    } else {
                        sendBigsyncFailedMessage();
                    }
                } catch (InterruptedException | RemoteException e) {
                    sendBigsyncFailedMessage();
                }
            }
        }).start();
    }

    private void sendBigsyncFailedMessage() {
        // Reports bigsync failure to syncHandler as what 5 with obj 5.
        syncHandler.sendMessage(Message.obtain(null, 5, 5));
    }

    /**
     * A user-initiated bigsync, started at once without waiting for pending tasks.
     */
    protected void forceRedownloadEventDatabase(String databaseUrl) {
        Bundle downsyncMgrBundle = new Bundle();
        downsyncMgrBundle.putString("big_sync_url", databaseUrl);
        startBigSync(downsyncMgrBundle, true);
    }

    /**
     * Notifies listeners of the selected event's multi-level lists that they changed.
     */
    final void notifyContentResolverForBigSync() {
        ContentResolver contentResolver =  ApplicationDelegate.getContext().getContentResolver();

        if (contentResolver == null) {
            return;
        }

        Event event = Event.getSelectedEvent();

        if (event == null) {
            return;
        }

        contentResolver.notifyChange(EventContentProvider.buildEntityUri(event, "multi-level-lists").build(), null);
    }

    protected void sendTask(int... observableStates) {
        Handler threadHandler = getDownSyncThread().getHandler();
        // With no handler nothing is sent and no task is marked pending.
        if (null == threadHandler) {
            return;
        }
        // get Message object
        for (int observableState : observableStates) {
            Message msg = Message.obtain();
            msg.what = observableState;
            msg.replyTo = messenger;
            // send task
            threadHandler.sendMessage(msg);

            // only add task to pendingTasks if we were able to add to message queue
            pendingTasks.add(tasks.get(observableState).getClass().getSimpleName());
        }
    }

    public Runnable getSyncStartRunnable() {
        // One instance is kept so stop() can remove the scheduled restart by reference.
        if (syncStartRunnable == null) {
            syncStartRunnable = new Runnable() {
                @Override
                public void run() {
                    sync();
                }
            };
        }

        return syncStartRunnable;
    }

    public void sendMessage(int msge) {
        // With no syncHandler set, the message is dropped.
        if (syncHandler != null) {
            Message message = Message.obtain();
            message.what = msge;
            syncHandler.sendMessage(message);
        }
    }
}
