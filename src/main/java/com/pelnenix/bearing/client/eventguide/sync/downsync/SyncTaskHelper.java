package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelnenix.util.CCLogger;

/**
 * Shared by the runnable types of ISyncTasks to expose role-specific helper methods
 */
public class SyncTaskHelper {

    private static final String TAG = SyncTaskHelper.class.getSimpleName();

    /**
     * Sends the done message for the given task
     */
    public static void sendDoneMessage(final ISyncTask task, final Messenger messenger) {
        sendDoneMessage(task, messenger, 0);
    }

    /**
     * Sends the done message for the given task, with obj as the message's arg1
     */
    public static void sendDoneMessage(final ISyncTask task, final Messenger messenger, final int obj) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.what = 0;
            message.obj = task.getClass().getSimpleName();
            message.arg1 = obj;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                CCLogger.error(TAG, "sendDoneMessage: ", "got remote exception sending message for task " + task);
            }
        }
    }

    /**
     * Sends the big sync message for the given task, carrying the download url and the down sync basis date
     */
    public static void sendBigSyncMessage(String url, DatabaseSync task, final Messenger messenger) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = task.getClass().getSimpleName();
            Bundle bundle = message.getData();
            bundle.putString("big_sync_url", url);
            bundle.putLong("lastDownSyncUTC", task.getCurrentDownSyncBasisDate().getTime());
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                CCLogger.error(TAG, "sendDoneMessage: ", "got remote exception sending message for big sync task");
            }
        }
    }

}
