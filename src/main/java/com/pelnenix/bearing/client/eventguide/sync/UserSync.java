/*
 * Updates the logged-in user's profile as a sync task, then always reports done through
 * SyncTaskHelper. The interrupt flag can be shared through the constructor, so interrupting any
 * task that holds it skips this task's update.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Messenger;

import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.model.User;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Syncs the logged in user's profile from the server
 */
public class UserSync implements ISyncTask {

    private final AtomicBoolean interrupt;

    public UserSync() {
        // Gets its own flag, shared with no other task.
        this(new AtomicBoolean());
    }

    public UserSync(final AtomicBoolean interrupt) {
        this.interrupt = interrupt;
    }

    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(final Messenger messenger) throws InterruptedException {
        // Once interrupted, the update is skipped, but the done message below is still sent.
        if (!interrupt.get()) {
            User.getInstance().updateSynchronously();
        }

        SyncTaskHelper.sendDoneMessage(this, messenger);
    }

    @Override
    public void interrupt() {
        // Only a later sync checks this flag; an update already running continues.
        interrupt.set(true);
    }
}
