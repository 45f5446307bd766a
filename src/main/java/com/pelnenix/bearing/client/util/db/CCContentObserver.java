package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.pelnenix.util.CCLogger;

/**
 * Registers the content observer of its owner ({@link ContentObserverWrapper}) with the owner's
 * content resolver for one or more URIs, and unregisters it again from all of them at once.
 */
public class CCContentObserver {

    private static final String TAG = CCContentObserver.class.getSimpleName();

    private final ContentObserverWrapper wrapper;
    private boolean registered;

    public CCContentObserver(ContentObserverWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Starts delivering changes of the uri (and, if asked, of its descendants) to the owner's observer.
     */
    public void registerSelf(Uri uri, boolean notifyForDescendants) {
        Context context = wrapper.getContext();
        ContentObserver observer = wrapper.getContentObserver();
        if (context == null || observer == null || uri == null) {
            return;
        }
        try {
            context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
            registered = true;
        } catch (IllegalArgumentException | SecurityException e) {
            CCLogger.error(TAG, "registerSelf", "Unable to observe uri = " + uri, e);
        }
    }

    /**
     * Stops delivering changes of every uri registered through {@link #registerSelf(Uri, boolean)}.
     */
    public void unregisterSelf() {
        if (!registered) {
            return;
        }
        Context context = wrapper.getContext();
        ContentObserver observer = wrapper.getContentObserver();
        if (context != null && observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        registered = false;
    }

    /**
     * The owner of the content observer: it supplies the observer and the context whose
     * content resolver the observer is registered with.
     */
    public interface ContentObserverWrapper {
        ContentObserver getContentObserver();

        Context getContext();
    }
}
