/*
 * Runs a caller-supplied task whenever a content URI it is registered on reports a change, and
 * drops notifications marked as self changes. The static register and unregister methods wrap the
 * activity's ContentResolver. A rejected URI in register is logged, not thrown, so the observer
 * can end up silently unregistered. Both onChange overloads share the same self-change filter
 * before running the task.
 */
package com.pelnenix.bearing.client.util.db;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.util.CCLogger;

/**
 * Content observer that runs a task when the observed content changes.
 * Self changes are ignored.
 */
@Deprecated
public class UnboundContentObserver extends ContentObserver {

    /**
     * Log tag used by register when the resolver rejects a URI.
     */
    private static final String TAG = UnboundContentObserver.class.getSimpleName();

    /**
     * Most observers should never care about self changes.
     */
    private boolean acceptSelfChange;
    /**
     * May be null, in which case change notifications are received but nothing runs.
     */
    private final Runnable task;

    public UnboundContentObserver(final Runnable task) {
        // A no-argument Handler binds to the constructing thread's Looper, so the task runs on
        // that thread and construction must happen on a thread that has one.
        super(new Handler());
        this.task = task;
    }

    public static void register(final Activity activity, final Uri data, final boolean notifyForDescendants,
            final UnboundContentObserver observer) {
        try {
            activity.getContentResolver().registerContentObserver(data, notifyForDescendants, observer);
        }
        catch (final IllegalArgumentException e) {
            // The resolver throws IllegalArgumentException for a URI it cannot resolve; the active
            // event and URI are logged so the failure can be traced.
            CCLogger.error(TAG, "register", "invalid URI" + ", event = " + ActiveEventHelper.getActiveEvent(activity)
                    + ", uri = " + data);
        }
    }

    public static void unregister(final Activity activity, final UnboundContentObserver observer) {
        // Pass the same observer instance that was registered.
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onChange(final boolean selfChange) {
        // The older one-argument callback forwards with a null URI so both paths go through the
        // same filter.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        // Self changes return early unless acceptSelfChange is true.
        if ((selfChange) && (!acceptSelfChange)) {
            return;
        }
        if (task != null) {
            task.run();
        }
    }

}
