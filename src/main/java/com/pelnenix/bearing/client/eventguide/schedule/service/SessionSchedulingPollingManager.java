/*
 * Polls registration-status URLs for schedule items whose registration or unregistration is still
 * pending, on one background HandlerThread shared through a lazily created singleton. Initializing
 * for an event clears queued work and the set of queued URLs, then posts a task that loads the
 * pending schedule items and schedules a poll for each. Each URL is deduplicated in a concurrent
 * set, removed from it when its poll runs, and fetched with a GET whose response goes to
 * SchedulingRequestPollCallback. Initialization does nothing while the session_capacity feature is
 * off.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class is responsible for polling the status of pending session registrations and unregistrations.
 */

public class SessionSchedulingPollingManager {

    private static final String TAG = SessionSchedulingPollingManager.class.getSimpleName();

    /**
     * Volatile is required by the double-checked locking in getInstance so other threads never see
     * a partly constructed instance.
     */
    private static volatile SessionSchedulingPollingManager instance;

    private Handler pollingHandler;
    private String eventOid;
    private HandlerThread schedulingPollingThread;

    /**
     * Use to prevent polling already scheduled urls so we don't overwhelm the server if more than one poll for the same report
     * will be scheduled for some reason
     */
    private Set<String> pollingUrls;

    /**
     * Starting the thread before building the handler gives it a looper, so posted runnables run
     * one at a time off the caller's thread.
     */
    private SessionSchedulingPollingManager() {
        schedulingPollingThread = new HandlerThread("Session Registration Status Polling Thread");
        schedulingPollingThread.start();
        pollingHandler = new Handler(schedulingPollingThread.getLooper());
        // A concurrent set because schedulePoll may be called from any thread while the polling
        // thread removes URLs.
        pollingUrls = Sets.newConcurrentHashSet();
    }

    public static SessionSchedulingPollingManager getInstance() {
        if (instance == null) {
            synchronized (SessionSchedulingPollingManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new SessionSchedulingPollingManager();
                }
            }
        }
        return instance;
    }

    public void initializePollingPendingScheduledActivitiesForEvent(String eventOid) {
        if (!ApplicationSettings.isFeatureEnabled("session_capacity")) {
            return;
        }
        // A null or empty id drops queued polls and forgets the event, so any later non-empty id
        // re-initializes.
        if (TextUtils.isEmpty(eventOid)) {
            stopPollingForEvent();
            this.eventOid = null;
            return;
        }
        if (TextUtils.equals(this.eventOid, eventOid)) {
            // already set up for this event; resetting and polling again would repeat the http calls
            return;
        }
        forceInitializingSchedulingPollingManager(eventOid);
    }

    public void forceInitializingSchedulingPollingManager(String eventOid) {
        if (!ApplicationSettings.isFeatureEnabled("session_capacity")) {
            return;
        }
        // Clearing first drops polls queued for the previous event and frees their URLs to be
        // scheduled again.
        stopPollingForEvent();
        this.eventOid = eventOid;
        String[] statuses = {ScheduleItem.RegistrationStatus.pending_registration.name(),
                ScheduleItem.RegistrationStatus.pending_unregistration.name()};
        // The database query runs on the polling thread; it is posted after the clear, so it is
        // not removed by it.
        pollingHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ScheduleItem scheduleItem : ScheduleItem.findByCriteria(ScheduleItem.class,
                        "registration_status", Arrays.asList(statuses))) {
                    schedulePollForPendingScheduleItem(scheduleItem, eventOid);
                }
            }
        });
    }

    private void stopPollingForEvent() {
        // A null token removes every runnable and message on this handler, including delayed polls
        // not yet run.
        pollingHandler.removeCallbacksAndMessages(null);
        pollingUrls.clear();
    }

    private void schedulePollForPendingScheduleItem(final ScheduleItem scheduleItem, final String eventOid) {
        final String url = scheduleItem.getRegistrationStatusUrl();
        // Any status other than pending_registration, such as pending_unregistration, maps to
        // "unregister".
        String operation = ScheduleItem.RegistrationStatus.pending_registration.name().equals(
                scheduleItem.getRegistrationStatus())
                ? "register" : "unregister";
        Session session = SyncObject.findFirstByOid(Session.class, scheduleItem.getEntityRecordOid());
        // The fact that we already have the schedule item saved locally assumes the schedule item was created from a valid session locally
        // so if the session came back null, it's probably just an error / inconsistent state, so we set unlimited
        final SessionReservationRequestContextWrapper contextWrapper = new SessionReservationRequestContextWrapper(
                null, scheduleItem.getEntityRecordOid(), scheduleItem.getOid(), eventOid, operation,
                session != null ? session.getCapacityType() : "unlimited");
        schedulePoll(url, null, contextWrapper.getJsonObject(), 0);
    }

    public void schedulePoll(final String url, final JSONObject responseJsonObjectBody, final JSONObject context, long delayMillis) {
        // A URL already queued is ignored, so two calls with the same URL before the first runs
        // produce one GET.
        if (TextUtils.isEmpty(url) || pollingUrls.contains(url)) {
            return;
        }
        pollingUrls.add(url);
        CCLogger.log(TAG, "schedulePoll", String.format(Locale.US, "url = \"%s\", context = \"%s\", delayMillis = \"%d\"",
                url, context, delayMillis));
        pollingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removing before the request lets a later schedulePoll for the same URL be
                // accepted once this poll has started.
                pollingUrls.remove(url);
                CompassHttpClient.getInstance().get(url, responseJsonObjectBody, context)
                        .dispatch(SchedulingRequestPollCallback.class);
            }
        }, delayMillis);
    }

}
