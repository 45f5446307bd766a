package com.pelnenix.bearing.client.navigation;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.util.CCLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Knows which launch items of the open event need a login ("auth_required").
 * The event guide starts it, binds to it and asks it through
 * {@link LockedContentVerifier#isLocked(String)} before opening content; the
 * locked urls are read once from the event's launch items when the service starts.
 */
public class LockedContentService extends Service {

    private static final String TAG = LockedContentService.class.getSimpleName();

    private final IBinder binder = new LockedContentBinder();
    private volatile Set<String> lockedUrls;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lockedUrls == null) {
            new Thread(this::loadLockedUrls, TAG).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void loadLockedUrls() {
        Set<String> urls = new HashSet<>();
        List<LaunchItem> launchItems = LaunchItem.findByCriteria(LaunchItem.class, "auth_required = 1");
        if (launchItems != null) {
            for (LaunchItem launchItem : launchItems) {
                if (!TextUtils.isEmpty(launchItem.getUrl())) {
                    urls.add(launchItem.getUrl());
                }
            }
        }
        lockedUrls = urls;
        CCLogger.log(TAG, "loadLockedUrls", "locked launch items: " + urls.size());
    }

    /**
     * @param itemId the url of the content
     * @return whether the content needs a login
     * @throws InitializationError if the locked items are not read yet
     */
    public boolean isLocked(String itemId) throws InitializationError {
        Set<String> urls = lockedUrls;
        if (urls == null) {
            throw new InitializationError();
        }
        return urls.contains(itemId);
    }

    /**
     * Gives the bound activity the service itself.
     */
    public class LockedContentBinder extends Binder {
        public LockedContentService getService() {
            return LockedContentService.this;
        }
    }

    /**
     * Implemented by activities that can say whether content is locked.
     */
    public interface LockedContentVerifier {
        boolean isLocked(String itemId) throws InitializationError;
    }

    /**
     * Thrown when the locked content cannot be told yet.
     */
    public static class InitializationError extends Exception {
        public InitializationError() {
            super("The locked content service is not ready");
        }
    }
}
