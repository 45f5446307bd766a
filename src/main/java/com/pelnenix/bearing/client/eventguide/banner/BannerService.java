/*
 * Rotates the selected event's banners on a timer and tells a delegate through bannerTimerFired
 * whenever a new banner is chosen. Bound clients take the instance from the binder, set a
 * delegate, read getNextBanner when notified, and may pause and resume the countdown.
 * reloadBanners queries the banners and caches their images off the main thread, then restarts the
 * rotation. It runs on creation, on content changes to the event's banners or group restrictions,
 * and on local user-update or event-change broadcasts. The rotation position is kept per event in
 * preferences: it is restored on creation and on event switch, and saved on destroy and on switch.
 */
package com.pelnenix.bearing.client.eventguide.banner;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Banner;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The Banner Service provides an API for banner data as well as time management of rotations.
 */
public class BannerService extends Service {

    private static final String TAG = BannerService.class.getSimpleName();

    private IBinder binder = new BannerServiceBinder();

    private String eventOid;

    /**
     * currentBannerIndex is the banner on display. nextBannerIndex is where the next rotation
     * starts and may equal banners.size(), which the modulo in prepareAndTriggerBannerRotation
     * wraps back to 0.
     */
    private int currentBannerIndex;
    private int nextBannerIndex;
    private Banner nextBanner;
    List<Banner> banners = new ArrayList<>();

    // Timer field
    private Handler handler = new Handler();
    /**
     * Every rotation post uses this single Runnable, so clearing the handler cancels the pending
     * rotation.
     */
    private BannerTimerTask task;
    /**
     * The time the current banner's countdown began; pauseBannerRotation subtracts it from now to
     * get the elapsed time.
     */
    private long bannerStartedTime;
    /**
     * Milliseconds left at the moment of pausing; resume waits this long, with negative values
     * clamped to 0.
     */
    private long lastBannerDurationLeft;
    boolean isPaused;

    private BroadcastReceiver receiver;
    private BannerContentObserver contentObserver;

    // Listener
    private IBannerServiceDelegate bannerServiceDelegate;

    public class BannerServiceBinder extends Binder {
        public BannerService getService() {
            return BannerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the observer is registered, because the observer URIs are built from the
        // eventOid set here.
        restoreCurrentBannerIndexForEvent();

        registerDataUpdateEvent();

        task = new BannerTimerTask();

        handler.removeCallbacksAndMessages(null);

        registerBroadcastListener();

        reloadBanners();
    }

    private void restoreCurrentBannerIndexForEvent() {
        eventOid = Event.getSelectedEventOid();
        // With no selected event, both indices keep their previous values and nothing is read from
        // preferences.
        if (eventOid != null) {
            currentBannerIndex = PreferencesHelper.getCurrentBannerIndexForEvent(eventOid);
            nextBannerIndex = currentBannerIndex;
        }

    }

    private void saveCurrentBannerIndexForEvent() {
        if (eventOid != null) {
            PreferencesHelper.setCurrentBannerIndexForEvent(eventOid, currentBannerIndex);
        }
    }

    @Override
    public void onDestroy() {
        // Saves the position before teardown so a later instance resumes the rotation where this
        // one stopped.
        saveCurrentBannerIndexForEvent();

        unregisterDataUpdateEvent();

        handler.removeCallbacksAndMessages(null);

        unregisterBroadcastListener();

        bannerServiceDelegate = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public void setDelegate(IBannerServiceDelegate delegate) {
        bannerServiceDelegate = delegate;
    }

    /**
     * Query the database for the available banners and restart the rotation.
     */
    public void reloadBanners() {
        // Cancels the pending rotation so the old list cannot fire while the new one loads.
        handler.removeCallbacksAndMessages(null);

        new AsyncTask<Void, Void, List<Banner>>() {
            @Override
            protected List<Banner> doInBackground(Void... params) {
                List<Banner> result = new ArrayList<>();
                try {
                    // If the query throws, the empty list remains, so onPostExecute clears the
                    // banner. A null from the DAO instead leaves the current banners and timer
                    // untouched.
                    result = BannerDAO.getInstance().getAvailableBanners();
                } catch (ApplicationException e) {
                    CCLogger.warn(TAG, "reload banners", e.getMessage());
                }

                if (result != null && !result.isEmpty()) {
                    // check images cache
                    for (Banner c : result) {
                        // cache banners so we use them
                        // even offline
                        try {
                            // Pre-caches header and body images so banners can be shown offline. A
                            // failure for one banner is logged and the loop moves on to the next.
                            if (c.getHeaderImageUrl() != null && !TextUtils.isEmpty(c.getHeaderImageUrl()))
                                DiskCache.getInstance(BannerService.this).cacheObjectForUrl(null, c.getHeaderImageUrl());
                            if (c.getBodyImageUrl() != null && !TextUtils.isEmpty(c.getBodyImageUrl()))
                                DiskCache.getInstance(BannerService.this).cacheObjectForUrl(null, c.getBodyImageUrl());
                        } catch (Exception e) {
                            CCLogger.warn(TAG, "banner image file", "There is no local image file cache for " + c.getBodyImageUrl());
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Banner> result) {
                if (result != null) {
                    banners = result;
                    // An index past the end of the new list restarts at the first banner: with
                    // nextBannerIndex 5 and 3 banners, it becomes 0.
                    if (nextBannerIndex >= banners.size()) {
                        nextBannerIndex = 0;
                    }
                    isPaused = false;

                    // With no banners the delegate is still notified, so it sees nextBanner as
                    // null. No timer is posted in that case.
                    if (banners.isEmpty()) {
                        nextBanner = null;
                        if (bannerServiceDelegate != null) {
                            bannerServiceDelegate.bannerTimerFired();
                        }
                    } else {
                        prepareAndTriggerBannerRotation();
                    }

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @return The Current Banner
     */
    public Banner getNextBanner() {
        return nextBanner;
    }


    /**
     * Register for content provider changes to the banners
     * and group restrictions, so the banners get reloaded.
     */
    private void registerDataUpdateEvent() {
        try {
            // The observer dispatches its onChange callbacks through the same handler that runs
            // the rotation timer.
            contentObserver = new BannerContentObserver(handler);
            Uri contentUri = EventContentProvider.buildEntityUri(eventOid, "banners").build();
            if (contentUri != null && !TextUtils.isEmpty(contentUri.toString())) {
                getContentResolver().registerContentObserver(contentUri, true, contentObserver);
            }
            contentUri = EventContentProvider.buildEntityUri(eventOid, "group-restrictions").build();
            if (contentUri != null && !TextUtils.isEmpty(contentUri.toString())) {
                getContentResolver().registerContentObserver(contentUri, true, contentObserver);
            }
        } catch (IllegalArgumentException e) {
            CCLogger.warn(TAG, "registerDataUpdateEvent", "The url for observer is empty or invalid - " + e.getMessage());
        }
    }

    private void unregisterDataUpdateEvent() {
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    private void registerBroadcastListener() {
        // We need to reload the data when the user or the selected Event changes
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.pelnenix.userUpdated".equals(action)) {
                    reloadBanners();
                } else if ("com.pelnenix.eventDidChange".equals(action)) {
                    // Prefixing "" turns a null oid into "null", so the comparison cannot throw.
                    // The old event's index is saved and the new one's restored only when the
                    // selection really differs.
                    if (!("" + Event.getSelectedEventOid()).equals("" + eventOid)) {
                        saveCurrentBannerIndexForEvent();
                        restoreCurrentBannerIndexForEvent();
                        reloadBanners();
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.userUpdated");
        filter.addAction("com.pelnenix.eventDidChange");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterBroadcastListener() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

    }

    /**
     * Figure out which banner to show next and notify the banner view
     */
    void prepareAndTriggerBannerRotation() {
        isPaused = false;
        // The default of 60 000 ms applies only when there is no banner. Otherwise the banner's
        // own interval is used, so 15 seconds gives 15 000 ms.
        long bannerRotationTime = 1000 * 60;
        bannerStartedTime = System.currentTimeMillis();
        lastBannerDurationLeft = 0;

        if (!banners.isEmpty()) {
            // The modulo wraps the index: with 3 banners and nextBannerIndex 3, banner 0 is shown
            // and nextBannerIndex becomes 1.
            currentBannerIndex = nextBannerIndex % banners.size();
            nextBanner = banners.get(currentBannerIndex);
            nextBannerIndex = currentBannerIndex + 1;
        } else {
            currentBannerIndex = 0;
            nextBanner = null;
        }

        if (bannerServiceDelegate != null) {
            bannerServiceDelegate.bannerTimerFired();
        }
        if (nextBanner != null) {
            bannerRotationTime = nextBanner.getBannerIntervalSeconds() * 1000;
        }

        // Clearing first leaves a single pending rotation even if this is called while another one
        // is still queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(task, bannerRotationTime);
    }


    /**
     * Keep displaying the current banner, stop the timer and remember the time left
     */
    public void pauseBannerRotation() {
        // Repeated pauses return early so the stored time left is not recomputed.
        if (isPaused) return;
        isPaused = true;

        long bannerRotationTime = 1000 * 60;
        if (nextBanner != null)
            bannerRotationTime = nextBanner.getBannerIntervalSeconds() * 1000;
        // A 15-second banner paused 4 000 ms after it started leaves 11 000 ms. A negative result
        // means the interval had already passed.
        lastBannerDurationLeft = bannerRotationTime - (System.currentTimeMillis() - bannerStartedTime);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Continue the previous rotation with the time that was left
     */
    public void resumeBannerRotation() {
        if (!isPaused) return;
        isPaused = false;
        long duration = lastBannerDurationLeft;
        // A negative or zero remainder makes the rotation fire as soon as the handler runs.
        if (duration <= 0) duration = 0;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(task, duration);
    }


    private class BannerContentObserver extends ContentObserver {

        public BannerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Both onChange overloads lead to reloadBanners, whichever one the platform calls.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(final boolean selfChange, Uri uri) {
            reloadBanners();
        }
    }

    private class BannerTimerTask implements Runnable {
        @Override
        public void run() {
            // Each firing picks the next banner and reposts this same task, which keeps the
            // rotation going until the handler is cleared.
            prepareAndTriggerBannerRotation();
        }
    }
}
