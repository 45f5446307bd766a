/*
 * Collects app usage analytics and publishes each as a named action with JSON properties to a
 * shared tracker built on MixpanelAPI. Static entry points either call the running service
 * instance directly or, when there is none, start the service with an Intent whose task code
 * parseIntent dispatches. Every action passes through onLogAction, which adds default event,
 * authentication, layout and release-version properties, and then through track, which counts some
 * actions for the session summary before publishing. Instance state follows three nested scopes:
 * an app session opened by onStartAnalytics and closed by onStopAnalytics, an event session, and
 * one buffered page view that is only logged when a different page view or the end of the app
 * session arrives. Static fields hold the tracker, metric id, release version and startup-error
 * flag.
 */
package com.pelnenix.bearing.analytics;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.analytics.MixpanelSharedTracker;
import com.pelnenix.util.analytics.SharedTracker;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.util.date.DateUtility;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.NotImplementedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started, non-bindable Service. The static instance is set on every onStartCommand, so
 * the static helpers that need an instance do nothing, or fall back to an Intent, until the
 * service has been started at least once.
 */
public class AnalyticsEngine extends Service {

    public static final String TAG = AnalyticsEngine.class.getSimpleName();

    /**
     * Null until the first onStartCommand. Static log methods check it and either drop the metric
     * or route it through sendIntent.
     */
    private static AnalyticsEngine instance = null;
    /**
     * Created on first use by getSharedTracker and shared by every caller afterwards.
     */
    protected static SharedTracker sharedTracker = null;
    /**
     * Cached from a string resource by getReleaseVersion; an empty value makes the next call read
     * the resource again.
     */
    private static String releaseVersion;
    /**
     * The identity sent to the tracker: the user's metric id when one can be read, otherwise the
     * device id (see resetMetricId).
     */
    private static String metricId;

    /**
     * Extra keys for the Intents built by the sendIntent overloads and read back by parseIntent;
     * sender and reader must use the same constants.
     */
    private static final String PARAMETER_TASK = "com.crowdcopmass.analytics.task";
    private static final String PARAMETER_MESSAGE = "com.crowdcopmass.analytics.msg";
    private static final String PARAMETER_METRIC_ACTION_TYPE = "com.pelnenix.analytics.actionType";
    private static final String PARAMETER_TRACKED_PARAM_MAP = "com.pelnenix.trackedParameterMap";

    /**
     * Task codes carried in PARAMETER_TASK. parseIntent ignores any other value, including the 0
     * it reads when the extra is missing.
     */
    private static final int TASK_START_ANALYTICS = 1;
    private static final int TASK_STOP_ANALYTICS = 2;
    private static final int TASK_ORIENTATION_CHANGED = 3;
    private static final int TASK_LOG_ACTION = 6;
    private static final int TASK_LOG_EVENT_SESSION_STARTED = 7;

    /**
     * Start of the current app session. It is set by onStartAnalytics, or by track when an action
     * arrives first, and feeds the DURATION of APP_SESSION_ENDED.
     */
    private Date appStartDate = null;
    /**
     * Event whose session is open. It supplies the event fields for EVENT_SESSION_ENDED and is
     * cleared when that action is logged.
     */
    private Event activeEvent;
    private Date eventStartDate = null;
    /**
     * True between EVENT_SESSION_STARTED and the matching end. It stops a repeated start for the
     * same event from logging twice.
     */
    private boolean eventStarted;
    /**
     * Makes APP_SESSION_STARTED log only once per app session. onStopAnalytics clears it, and the
     * log tasks in parseIntent check it to start analytics first.
     */
    private boolean hasStarted;
    /**
     * Registered once in onStartCommand and removed in stopService; a non-null value means the
     * listener is active.
     */
    private BroadcastReceiver receiver;
    /**
     * Per event session counters. onLogEventSessionStarted resets them and onLogEventSessionEnded
     * reports them.
     */
    private int tappedUnreadNotifications;
    private int totalUnreadNotifications;

    // keeps track of running total of certain action for the response of the App Session Ended
    private final Map<TrackedParameterType, Integer> trackedParamCount = new Hashtable<>();

    //common metric variables keep track of how long you've been on the event page
    private String currentPageTitle = null;
    /**
     * Action type of the buffered page view. It is the key into eventPageDuration and the action
     * that logBufferedPageViewed emits.
     */
    private TrackedActionType currentPageViewMetricAction = null;
    /**
     * Properties of the last page view, held back until the next distinct page view or session end
     * so that a DURATION can be added. Access goes through getBufferedPageViewParameterMap because
     * clearAllPageViewedVariables sets it to null.
     */
    private TrackedParameterMap bufferedPageViewParameterMap;
    /**
     * Start time of the buffered page, keyed by its action type; logBufferedPageViewed removes the
     * entry to compute the duration.
     */
    private HashMap<TrackedActionType, Date> eventPageDuration = new HashMap<>();
    /**
     * Compared with HashMap.equals, so the Bundle entry only matches the same Bundle object,
     * because Bundle keeps Object.equals.
     */
    private HashMap<String, Object> bufferedPageViewParams = new HashMap<>(); // this is to check to see if the page view parameters to be logged later are the same
    /**
     * Banner oids shown on the buffered page. addBannerOid caps the list at 20, and it is emptied
     * after the page view is logged.
     */
    private ArrayList<String> bannersForCurrentPage;
    /**
     * Atomic because setNextPageViewFromMenu writes it on the caller's thread while onPageViewed
     * reads and clears it on an AsyncTask thread.
     */
    public AtomicBoolean nextPageViewFromMenu = new AtomicBoolean(false); // Used to track when the next page view event comes from user selecting the list of options drawer (i.e. wasn't user selected)

    /**
     * Set when the tracker cannot be created or super properties fail to register. While it is
     * true, track returns null and onStopAnalytics skips its work. Nothing in this class sets it
     * back to false.
     */
    private static boolean errorOnStartup = false;
    /**
     * One-shot marker read and cleared by appendDEGContext, so it tags only the next action that
     * calls that method.
     */
    private static boolean isActionFromDEG = false;

    // Downsync metrics
    private ArrayList<Long> downSyncDurations = new ArrayList<>();
    /**
     * Sync statistics gathered during an event session, reported in EVENT_SESSION_ENDED and zeroed
     * by resetDownSyncLogs.
     */
    private int downSyncRowChangesCount = 0;
    private int downSyncFailureCount = 0;
    private int downSyncCount = 0;
    private int bigSyncCount = 0;

    /**
     * Returns null before the service has started; every caller in this class checks for that.
     */
    public static AnalyticsEngine getInstance() {
        return instance;
    }

    /**
     * instance is assigned before parseIntent so that static calls made while handling the task,
     * such as logEventSessionEnded from onLogEventSessionStarted, reach this service and do not
     * queue another Intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The first call creates the tracker and registers super properties; a null result marks
        // the service as unable to track.
        if (getSharedTracker() == null) {
            CCLogger.error(TAG, "onStartCommand: ", "error initializing metrics");
            errorOnStartup = true;
        }

        // the metric ID should come from the user object once it is set.
        // We're just "borrowing" the current deviceId here, while we wait for the User.
        if (metricId == null) {
            // Until the user has a metric id, this falls back to the device id so that early
            // actions still have an identity.
            resetMetricId();
        }

        instance = this;

        if (intent != null) {
            // A null intent is possible for a service restart. It is skipped, so only the tracker,
            // metric id and receiver set up above happen.
            parseIntent(intent);
        }

        // Registered once per service object. A local "com.pelnenix.userUpdated" broadcast
        // recomputes the metric id, so later actions switch from the device id to the user's id.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    resetMetricId();
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.pelnenix.userUpdated"));
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it; it runs
        // again on the next startService call.
        return START_NOT_STICKY;
    }

    /**
     * Both logging tasks start analytics first when needed, so APP_SESSION_STARTED is published
     * before the first queued action or event session.
     */
    private void parseIntent(Intent intent) {
        final int task = intent.getIntExtra(PARAMETER_TASK, 0);
        switch (task) {
            case TASK_START_ANALYTICS:
                onStartAnalytics();
                break;
            case TASK_STOP_ANALYTICS:
                onStopAnalytics();
                break;
            case TASK_ORIENTATION_CHANGED:
                // If the extra is missing, the orientation is treated as portrait.
                final int newOrientation = intent.getIntExtra("properties", Configuration.ORIENTATION_PORTRAIT);
                onUpdateOrientation(newOrientation);
                break;
            case TASK_LOG_EVENT_SESSION_STARTED:
                if (!hasStarted) {
                    onStartAnalytics();
                }

                // A null event (when sendIntent left out the message) makes
                // onLogEventSessionStarted return without logging.
                Event event = intent.getParcelableExtra(PARAMETER_MESSAGE);
                onLogEventSessionStarted(event);
                break;
            case TASK_LOG_ACTION:
                if (!hasStarted) {
                    onStartAnalytics();
                }

                TrackedActionType action = (TrackedActionType) intent.getSerializableExtra(PARAMETER_METRIC_ACTION_TYPE);
                TrackedParameterMap params = new TrackedParameterMap();
                // The map extra is read back as a HashMap and copied into a fresh
                // TrackedParameterMap. A missing extra leaves the map empty, and onLogAction then
                // fills in the defaults.
                HashMap<TrackedParameterType, Object> temp = (HashMap<TrackedParameterType, Object>) intent.getSerializableExtra(PARAMETER_TRACKED_PARAM_MAP);
                if (temp != null) {
                    params.putAll(temp);
                }
                onLogAction(action, params);
                break;
        }
    }

    /**
     * Closes the app session, which logs APP_SESSION_ENDED, ends any event session and flushes,
     * before the broadcast receiver is removed. The session is only closed if analytics had
     * started.
     */
    @Override
    public boolean stopService(Intent name) {
        if (hasStarted) {
            onStopAnalytics();
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }

        return super.stopService(name);
    }

    /**
     * Binding is not supported; any bind attempt throws, so the service must be used through
     * startService only.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new NotImplementedException("not implemented!");
    }

    /**
     * startService delivers the task to onStartCommand and creates the service first if needed,
     * which is how the static API works before an instance exists.
     */
    protected static void sendIntent(int task) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra(PARAMETER_TASK, task);
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * With a null msg no message extra is added, and the receiving task reads null from it.
     */
    public static void sendIntent(int task, Parcelable msg) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra(PARAMETER_TASK, task);
        if (msg != null) {
            intent.putExtra(PARAMETER_MESSAGE, msg);
        }
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Used by logAction when no instance exists. The action and map travel as extras and are
     * rebuilt in parseIntent's TASK_LOG_ACTION branch.
     */
    private static void sendIntent(int task, TrackedActionType action, TrackedParameterMap params) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra(PARAMETER_TASK, task);
        intent.putExtra(PARAMETER_METRIC_ACTION_TYPE, action);
        intent.putExtra(PARAMETER_TRACKED_PARAM_MAP, params);
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * The given event's oid and short name are written into params before sending, and a map is
     * created when params is null. A caller's map is changed in place, and onLogAction will not
     * replace these two keys with the opened event's values.
     */
    public static void sendIntent(int task, TrackedActionType action, TrackedParameterMap params, Event event) {
        if (event != null) {
            if (params == null) {
                params = new TrackedParameterMap();
            }
            params.put(TrackedParameterType.EVENT_OID, event.getOid());
            params.put(TrackedParameterType.EVENT_SHORTNAME, event.getShortName());
        }

        Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra(PARAMETER_TASK, task);
        intent.putExtra(PARAMETER_METRIC_ACTION_TYPE, action);
        intent.putExtra(PARAMETER_TRACKED_PARAM_MAP, params);
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Created on demand because clearAllPageViewedVariables resets the field to null.
     */
    public TrackedParameterMap getBufferedPageViewParameterMap() {
        if (bufferedPageViewParameterMap == null) {
            bufferedPageViewParameterMap = new TrackedParameterMap();
        }
        return bufferedPageViewParameterMap;
    }

    /**
     * The resource is read only when the cache is null or empty; later calls return the cached
     * string.
     */
    private static String getReleaseVersion() {
        if (TextUtils.isEmpty(releaseVersion)) {
            Context context = ApplicationDelegate.getContext();
            releaseVersion = context.getString( R.string.cc_release_version );
        }
        return releaseVersion;
    }

    /**
     * Clears the cache and reads the resource again at once, so the next action carries the
     * current value.
     */
    public static void resetReleaseVersion() {
        releaseVersion = null;
        // reset to fetch current value
        getReleaseVersion();
    }

    /**
     * The metric id comes from User only when DataMigrationManager reports that no database recopy
     * is needed; otherwise, or when the user value is empty, the device id is used. identify and
     * identifyPeople are only called on the device-id path. For example, a user with metric id
     * "u1" yields "u1" and no identify call, while an empty user id yields the device id, which is
     * then identified.
     */
    public static void resetMetricId(){

        metricId = null;

        if (!DataMigrationManager.getInstance().databaseRecopyNeeded()) {
            // if we have a user, use their metricId.
            // otherwise, use the deviceId.
            metricId = User.getInstance().getMetricId();
        }

        // Fall back to the device id when there is no user metric ID.
        if (TextUtils.isEmpty(metricId)) {
            metricId = PreferencesHelper.getDeviceId();

            if (getSharedTracker() != null) {
                getSharedTracker().identify(metricId);
                getSharedTracker().identifyPeople(metricId);
            }
        }
    }

    /**
     * Logs the given action with only FIRST_TIME set; onLogAction adds the rest.
     */
    protected void logAppSessionStartedFirstTime(TrackedActionType action, boolean isFirstTime) {
        TrackedParameterMap context = new TrackedParameterMap();
        context.put(TrackedParameterType.FIRST_TIME, isFirstTime);

        logAction(action, context);
    }

    /**
     * Logs an auth action with no event, so onLogAction fills in the opened event, and with no
     * provider.
     */
    public static void logAuthMetrics(TrackedParameterValue authAction) {
        logAuthMetrics(null, authAction, null);
    }

    /**
     * AUTH_SOURCE is the title of the page view currently buffered on the running service, and it
     * is not added for logout or when no instance exists. AUTH_PROVIDER is added only for sign-in,
     * even when identityProviderType is null.
     */
    public static void logAuthMetrics(Event event, TrackedParameterValue authAction, String identityProviderType) {
        TrackedActionType actionType = TrackedActionType.ACCOUNT_AUTH;
        TrackedParameterMap context = buildBaseTrackedEventParameters(event);
        context.put(TrackedParameterType.AUTH_ACTION, authAction);
        // Track source for auth action except for log out
        if (AnalyticsEngine.getInstance() != null && authAction != TrackedParameterValue.AUTH_ACTION_LOGOUT) {
            context.put(TrackedParameterType.AUTH_SOURCE, AnalyticsEngine.getInstance().currentPageTitle);
        }

        if (authAction == TrackedParameterValue.AUTH_ACTION_SIGN_IN) {
            context.put(TrackedParameterType.AUTH_PROVIDER, identityProviderType);
        }

        AnalyticsEngine.logAction(actionType, context);
    }

    /**
     * Dropped when the service has not started.
     */
    public static void logEventDirectoryMetrics(TrackedParameterContext actionContext, TrackedActionType action, String eventOid) {
        if (getInstance() != null) {
            getInstance().onLogEventDirectoryMetrics(actionContext, action, eventOid);
        }
    }

    /**
     * Dropped when the service has not started.
     */
    public static void logEventDirectoryMetrics(TrackedParameterContext actionContext, TrackedActionType action, LightWeightEvent event, TrackedParameterValue actionType) {
        if (getInstance() != null) {
            getInstance().onLogEventDirectoryMetrics(actionContext, action, event, actionType);
        }
    }

    /**
     * Looks the event up by oid and logs nothing if it is not found. The looked-up event's oid,
     * short name and features take the place of the opened event's defaults.
     */
    protected void onLogEventDirectoryMetrics(TrackedParameterContext actionContext, TrackedActionType action, String eventOid) {

        Event event = Event.findFirstByOid(Event.class, eventOid);
        if (event == null) {
            return;
        }

        TrackedParameterMap context = new TrackedParameterMap();
        context.put(TrackedParameterType.EVENT_OID, event.getOid());
        context.put(TrackedParameterType.EVENT_SHORTNAME, event.getShortName());
        context.put(TrackedParameterType.EVENT_FEATURES, event.getFeatures());

        if (actionContext != null) {
            context.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        }

        onLogAction(action, context);
    }

    /**
     * A null event leaves out the event fields, and onLogAction then fills EVENT_OID and
     * EVENT_SHORTNAME from the opened event. PREVIEW is recorded as TrackedParameterValue.TRUE or
     * FALSE, not as a raw boolean.
     */
    protected void onLogEventDirectoryMetrics(TrackedParameterContext actionContext, TrackedActionType action, LightWeightEvent event, TrackedParameterValue actionType) {
        TrackedParameterMap context = new TrackedParameterMap();

        if (event != null) {
            context.put(TrackedParameterType.EVENT_OID, event.getOid());
            context.put(TrackedParameterType.PRIVACY_LEVEL, event.getPrivacyLevelForMetric());
            context.put(TrackedParameterType.PREVIEW, event.getIsPreview() ? TrackedParameterValue.TRUE : TrackedParameterValue.FALSE);
        }

        if (actionContext != null) {
            context.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        }
        if (actionType != null) {
            context.put(TrackedParameterType.ACTION, actionType);
        }

        onLogAction(action, context);
    }

    /**
     * Returns an empty map when no event session is open, so onLogAction's opened-event defaults
     * apply instead.
     */
    protected TrackedParameterMap buildBaseTrackedEventParameters() {
        TrackedParameterMap context = new TrackedParameterMap();
        if (activeEvent != null) {
            context.put(TrackedParameterType.EVENT_OID, activeEvent.getOid());
            context.put(TrackedParameterType.EVENT_SHORTNAME, activeEvent.getShortName());
            context.put(TrackedParameterType.EVENT_FEATURES, activeEvent.getFeatures());
        }
        return context;
    }

    /**
     * Static counterpart that takes the event from the caller, for static methods that cannot read
     * activeEvent.
     */
    private static TrackedParameterMap buildBaseTrackedEventParameters(Event event) {
        TrackedParameterMap context = new TrackedParameterMap();
        if (event != null) {
            context.put(TrackedParameterType.EVENT_OID, event.getOid());
            context.put(TrackedParameterType.EVENT_SHORTNAME, event.getShortName());
            context.put(TrackedParameterType.EVENT_FEATURES, event.getFeatures());
        }
        return context;
    }

    /**
     * Puts actionContext as given, even when it is null.
     */
    protected static TrackedParameterMap buildBaseTrackedParameters(TrackedParameterContext actionContext) {
        TrackedParameterMap context = new TrackedParameterMap();
        context.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        return context;
    }

    /**
     * When the service has not started, the event is parceled into an Intent; parseIntent then
     * starts analytics before opening the event session.
     */
    public static void logEventSessionStarted(Event event) {
        if (getInstance() != null) {
            getInstance().onLogEventSessionStarted(event);
        } else {
            AnalyticsEngine.sendIntent(TASK_LOG_EVENT_SESSION_STARTED, event);
        }
    }

    /**
     * Switching to a different event first ends the open session, which clears eventStarted and
     * activeEvent, so a new EVENT_SESSION_STARTED follows. Passing the same event again, or one
     * with an empty oid, only replaces activeEvent and logs nothing. The start action is sent with
     * an empty map, so its event fields come from the opened event in onLogAction, not from
     * activeEvent.
     */
    protected void onLogEventSessionStarted(Event event) {
        if (event == null) {
            return;
        }

        if (activeEvent != null && !(TextUtils.isEmpty(activeEvent.getOid())) && !(activeEvent.getOid().equals(event.getOid()))) {
            // There is an active event and it is different from the event passed to this method
            // End the current session and begin one with the new event.
            logEventSessionEnded();
        }

        activeEvent = event;

        if (!eventStarted) {
            eventStarted = true;
            TrackedParameterMap context = new TrackedParameterMap();
            eventStartDate = new Date();
            totalUnreadNotifications = 0;
            tappedUnreadNotifications = 0;

            onLogAction(TrackedActionType.EVENT_SESSION_STARTED, context);
        }
    }

    /**
     * Does nothing when the service has not started.
     */
    public static void logEventSessionEnded() {
        if (getInstance() != null) {
            getInstance().onLogEventSessionEnded();
        }
    }

    /**
     * Logs EVENT_SESSION_ENDED only if a session is open; eventStarted is cleared in every case.
     * The durations are sorted so that min and max are the first and last entries: for example,
     * [300, 120, 450] gives a total of 870, min 120 and max 450. With no recorded durations,
     * SYNC_MIN_TIME and SYNC_MAX_TIME are left out, while the total is 0.
     */
    protected void onLogEventSessionEnded() {
        if (eventStarted) {
            TrackedParameterMap context = buildBaseTrackedEventParameters();
            if (eventStartDate != null) {
                context.put(TrackedParameterType.DURATION, DateUtility.getElapsedTimeInSecondsSinceCreation(eventStartDate, true));
                eventStartDate = null;
            }
            context.put(TrackedParameterType.TOTAL_UNREAD_NOTIFICATIONS, totalUnreadNotifications);
            context.put(TrackedParameterType.TAPPED_UNREAD_NOTIFICATIONS, tappedUnreadNotifications);

            // Log downsync stats
            Collections.sort(downSyncDurations);
            int downSyncDurationSize = downSyncDurations.size();
            long downSyncTotalDuration = 0;
            for (long duration : downSyncDurations) {
                downSyncTotalDuration += duration;
            }
            context.put(TrackedParameterType.SYNC_TOTAL_TIME, downSyncTotalDuration);
            context.put(TrackedParameterType.SYNC_COUNT, downSyncCount);
            context.put(TrackedParameterType.SYNC_TOTAL_RECORDS, downSyncRowChangesCount);
            context.put(TrackedParameterType.SYNC_TOTAL_FAILURES, downSyncFailureCount);
            if (downSyncDurationSize > 0) {
                context.put(TrackedParameterType.SYNC_MIN_TIME, downSyncDurations.get(0));
                context.put(TrackedParameterType.SYNC_MAX_TIME, downSyncDurations.get(downSyncDurationSize - 1));
            }
            context.put(TrackedParameterType.SYNC_TOTAL_BIG_SYNCS, bigSyncCount);

            // Goes through the static logAction, which reaches this instance once onStartCommand
            // has set it.
            logAction(TrackedActionType.EVENT_SESSION_ENDED, context);

            // Counters are zeroed only after they have been logged, so each session reports only
            // its own syncs.
            resetDownSyncLogs();
            activeEvent = null;
        }
        eventStarted = false;
    }

    /**
     * Clears every sync statistic together so that the next event session starts from zero.
     */
    private void resetDownSyncLogs(){
        downSyncDurations.clear();
        downSyncRowChangesCount = 0;
        downSyncFailureCount = 0;
        downSyncCount = 0;
        bigSyncCount = 0;
    }

    /**
     * Logs the buffered page view, if there is one, with its elapsed DURATION and the banners
     * seen. It is skipped when currentPageTitle is null or "event_extras"; in that case the banner
     * list is kept. When logged, banners are joined by removing the brackets from
     * ArrayList.toString, for example [a1, b2] becomes "a1, b2", and an empty list gives a null
     * BANNER_OIDS_VIEWED. The list size is added to BANNER_IMPRESSION_COUNT before the action is
     * published.
     */
    private void logBufferedPageViewed() {
        if (!getBufferedPageViewParameterMap().isEmpty()) {
            // calculate duration since the beginning of this page viewer
            Date startOfEvent = eventPageDuration.remove(currentPageViewMetricAction);
            if (startOfEvent != null) {
                long duration = DateUtility.getElapsedTimeInSecondsSinceCreation(startOfEvent, true);

                getBufferedPageViewParameterMap().put(TrackedParameterType.DURATION, duration);
            }

            // Add the banners viewed on this page
            if (currentPageTitle != null && !currentPageTitle.equals("event_extras")) {
                String bannersForCurrentPageStr = null;
                if (!getBannersForCurrentPage().isEmpty()) {
                    bannersForCurrentPageStr = getBannersForCurrentPage().toString();
                    // Remove brackets from begin/end of the String
                    bannersForCurrentPageStr = bannersForCurrentPageStr.substring(1, bannersForCurrentPageStr.length() - 1);
                }

                getBufferedPageViewParameterMap().put(TrackedParameterType.BANNER_OIDS_VIEWED, bannersForCurrentPageStr);

                incrementTrackedParameterCount(TrackedParameterType.BANNER_IMPRESSION_COUNT, getBannersForCurrentPage().size());
                onLogAction(currentPageViewMetricAction, getBufferedPageViewParameterMap());

                getBannersForCurrentPage().clear();
            }
        }
    }

    /**
     * Runs onPageViewed on an AsyncTask so the work is off the caller's thread. The call is
     * dropped when the service has not started.
     */
    public static void pageViewed(final TrackedActionType action, final TrackedParameterType type, final String tableName, final Bundle arguments, final TrackedParameterMap stringValues) {
        if (getInstance() != null) {
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    getInstance().onPageViewed(action, type, tableName, arguments, stringValues);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * synchronized because logAppUpTime and addBannerOid use the same page-view state from other
     * threads. The new page replaces the buffered one, and the buffered one is logged first. A
     * view whose action, type, table name, Bundle object and string values all equal the buffered
     * ones is treated as a repeat and ignored.
     */
    protected synchronized void onPageViewed(TrackedActionType action, final TrackedParameterType type, final String tableName, final Bundle arguments, final TrackedParameterMap stringValues) {
        HashMap<String, Object> currentPageViewParams = new HashMap<>();
        currentPageViewParams.put("actionType", action);
        currentPageViewParams.put("type", type);
        currentPageViewParams.put("tableName", tableName);
        currentPageViewParams.put("arguments", arguments);
        currentPageViewParams.put("stringValues", stringValues);

        // if the params are the same, no need to log it 2 times
        if (bufferedPageViewParams != null && !bufferedPageViewParams.isEmpty() && bufferedPageViewParams.equals(currentPageViewParams)) {
            return;
        }

        // Must run before the buffer is replaced, because it reads currentPageTitle and
        // currentPageViewMetricAction from the previous page.
        logBufferedPageViewed();

        // A new map object, so logBufferedPageViewed on the earlier page has already used the old
        // one.
        bufferedPageViewParameterMap = setTrackedParameterMapForPageViewed(type, tableName, arguments, stringValues);

        // A flag to indicate that the viewed page was selected from the menu drawer as opposed to user initiated
        if (nextPageViewFromMenu.get()) {
            // On tablets the flag is recorded on the view itself. On phones the title is set to
            // "event_extras", which then becomes this view's ACTION_CONTEXT below.
            if (ApplicationDelegate.isTablet()) {
                bufferedPageViewParameterMap.put(TrackedParameterType.FROM_MENU, true);
            } else {
                // On mobile the title is changed to represent the last parent
                currentPageTitle = "event_extras";
            }
            nextPageViewFromMenu.set(false);
        }

        bufferedPageViewParams = currentPageViewParams;

        // The previous page title becomes the action context of this page view
        if (currentPageTitle != null) {
            // Worked case: moving from a page titled "Agenda" to one titled "Speakers" sets
            // ACTION_CONTEXT "Agenda" on the new map, and currentPageTitle then becomes
            // "Speakers".
            bufferedPageViewParameterMap.put(TrackedParameterType.ACTION_CONTEXT, currentPageTitle);
        }

        // VIEW_TITLE must be a String or absent. Without one, currentPageTitle becomes null, and
        // logBufferedPageViewed will later skip this page.
        currentPageTitle = (String) bufferedPageViewParameterMap.get(TrackedParameterType.VIEW_TITLE);

        currentPageViewMetricAction = action;
        // Stores the start time read by logBufferedPageViewed when this page is replaced or the
        // session ends.
        eventPageDuration.put(currentPageViewMetricAction, new Date());
    }

    /**
     * A table name built by buildTableNameValue is preferred over the "tableName" argument.
     * Entries from stringValues are copied next and can overwrite ENTITY_TABLE_NAME or
     * ENTITY_RECORD_OID. TYPE is applied last, so a non-null type overrides any TYPE in
     * stringValues.
     */
    private TrackedParameterMap setTrackedParameterMapForPageViewed(final TrackedParameterType type, final String tableName, final Bundle arguments, final TrackedParameterMap stringValues) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();

        String builtTableName = buildTableNameValue(tableName, arguments);
        if (builtTableName != null) {
            parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, builtTableName);
        } else {
            putParam(TrackedParameterType.ENTITY_TABLE_NAME, "tableName", parameterMap, arguments);
        }
        putParam(TrackedParameterType.ENTITY_RECORD_OID, "oid", parameterMap, arguments);

        if (stringValues != null) {
            for (TrackedParameterType trackedParameterType : stringValues.keySet()) {
                parameterMap.put(trackedParameterType, stringValues.get(trackedParameterType));
            }
        }

        if (type != null) {
            parameterMap.put(TrackedParameterType.TYPE, type);
        }

        return parameterMap;
    }

    // Builds the table name for page views.
    // For pages where a table name exists this will be the entity table name.
    // For pages where a list and a level are used, those are combined.
    private String buildTableNameValue(String tableName, Bundle args) {
        // For example, list "speakers" and level "2" give "speakers-2"; if only one of the two is
        // present, the result is null and the caller falls back to the "tableName" argument.
        String val = null;
        if (!TextUtils.isEmpty(tableName)) {
            val = EntityMetadata.baseTableNameFor(tableName);
        } else if (args != null) {
            String list = args.getString("listName");
            String level = args.getString("listLevel");
            if (!TextUtils.isEmpty(list) && !TextUtils.isEmpty(level)) {
                val = String.format("%s-%s", list, level);
            }
        }
        return val;
    }

    /**
     * Adds the Bundle string under key only when both the Bundle and the value are non-null, so
     * missing arguments leave the parameter out.
     */
    private void putParam(TrackedParameterType type, String key, TrackedParameterMap parameterMap, Bundle arguments) {
        if (arguments != null) {
            String value = arguments.getString(key);
            if (value != null) {
                parameterMap.put(type, value);
            }
        }
    }

    /**
     * Reads the field directly so that getBufferedPageViewParameterMap does not create a map when
     * no page is buffered. The buffered page's TYPE becomes the ACTION_CONTEXT of
     * EVENT_EXTRAS_OPENED.
     */
    public static void logEventDrawerOpened() {
        if (getInstance() != null && getInstance().bufferedPageViewParameterMap != null) {
            //The page type is needed for logging the action, so just for clarity adding into variable
            Object pageType = getInstance().getBufferedPageViewParameterMap().get(TrackedParameterType.TYPE);

            TrackedParameterMap context = new TrackedParameterMap();
            context.put(TrackedParameterType.ACTION_CONTEXT, pageType);

            AnalyticsEngine.logAction(TrackedActionType.EVENT_EXTRAS_OPENED, context);
        }
    }

    /**
     * Only http and https URLs are logged, as an EVENT_VIRTUAL_ROOM_ACTION whose ACTION is
     * WEBCAST_OPENED on the "activities" table. Nothing is logged when the service has not
     * started.
     */
    public static void logWebcastMetrics(TrackedParameterContext webcastSrc, String webcastUrl, String oid) {
        if (getInstance() == null) {
            return;
        }
        if (URLUtil.isHttpUrl(webcastUrl) || URLUtil.isHttpsUrl(webcastUrl)) {
            TrackedParameterMap trackedParams = new TrackedParameterMap();
            trackedParams.put(TrackedParameterType.LIVE_URL, webcastUrl);
            trackedParams.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");
            trackedParams.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
            trackedParams.put(TrackedParameterType.ACTION, TrackedActionType.WEBCAST_OPENED);
            trackedParams.put(TrackedParameterType.ACTION_CONTEXT, webcastSrc);
            logAction(TrackedActionType.EVENT_VIRTUAL_ROOM_ACTION, trackedParams);
        }
    }

    /**
     * Dropped when the service has not started.
     */
    public static void logExternalWebPageMetrics(TrackedParameterContext source, String url) {

        if (getInstance() != null) {
            getInstance().onLogExternalWebPageMetrics(source, url);
        }
    }

    /**
     * A non-empty webUri is logged without a scheme check; the fallback defaultUrl is logged only
     * if it is http or https, and otherwise nothing is logged.
     */
    public static void logExternalLinkViewed(TrackedParameterContext source, String webUri, String defaultUrl) {
        // Log webUri if available, otherwise defaultUrl when it is an http(s) URL
        if (!TextUtils.isEmpty(webUri)) {
            AnalyticsEngine.logExternalWebPageMetrics(source, webUri);
        } else if (URLUtil.isHttpUrl(defaultUrl) || URLUtil.isHttpsUrl(defaultUrl)) {
            AnalyticsEngine.logExternalWebPageMetrics(source, defaultUrl);
        }
    }

    protected void onLogExternalWebPageMetrics(TrackedParameterContext source, String url) {
        TrackedParameterMap context = buildBaseTrackedParameters(source);
        context.put(TrackedParameterType.LINK_URL, url);
        logAction(TrackedActionType.EVENT_EXTERNAL_LINK_VIEWED, context);
    }

    public static void logContactShare(TrackedActionType action, String sharerOid, String receiverOid) {
        if (getInstance() != null) {
            getInstance().onLogContactShare(action, sharerOid, receiverOid);
        }
    }

    /**
     * action must be non-null because it is switched on. The receiver's oid goes under
     * CONTACT_OID, ACCEPTER_OID or IGNORER_OID depending on the action; any other action is logged
     * with no contact fields.
     */
    protected void onLogContactShare(TrackedActionType action, String sharerOid, String receiverOid) {
        TrackedParameterMap context = new TrackedParameterMap();
        switch(action) {
            case EVENT_CONTACT_SHARED:
                context.put(TrackedParameterType.SHARER_OID, sharerOid);
                context.put(TrackedParameterType.CONTACT_OID, receiverOid);
                break;
            case EVENT_CONTACT_ACCEPTED:
                context.put(TrackedParameterType.SHARER_OID, sharerOid);
                context.put(TrackedParameterType.ACCEPTER_OID, receiverOid);
                break;
            case EVENT_CONTACT_IGNORED:
                context.put(TrackedParameterType.SHARER_OID, sharerOid);
                context.put(TrackedParameterType.IGNORER_OID, receiverOid);
                break;

        }
        logAction(action, context);
    }

    public static void logContactExport(TrackedParameterContext sourceContext, int count) {
        if (getInstance() != null) {
            getInstance().onLogContactExport(sourceContext, count);
        }
    }

    /**
     * Contacts export is the only kind that needs an instance at this level; the notes and
     * calendar variants call logDataExport directly.
     */
    protected void onLogContactExport(TrackedParameterContext sourceContext, int count) {
        logDataExport(TrackedParameterValue.EVENT_DATA_EXPORT_TYPE_CONTACTS, sourceContext, count);
    }

    /**
     * Defaults the source to ACTION_CONTEXT_MY_NOTES.
     */
    public static void logNoteExport(int count) {
        logNoteExport(TrackedParameterContext.ACTION_CONTEXT_MY_NOTES, count);
    }

    public static void logNoteExport(TrackedParameterContext sourceContext, int count) {
        logDataExport(TrackedParameterValue.EVENT_DATA_EXPORT_TYPE_NOTES, sourceContext, count);
    }

    /**
     * Dropped when the service has not started.
     */
    private static void logDataExport(TrackedParameterValue type, TrackedParameterContext sourceContext, int count) {
        if (getInstance() != null) {
            getInstance().onLogDataExport(type, sourceContext, count);
        }
    }

    /**
     * METRIC_ID is added explicitly here and nowhere else in this class. appendDEGContext runs
     * after ACTION_CONTEXT is set, so a pending DEG flag replaces the given source context.
     */
    private void onLogDataExport(TrackedParameterValue type, TrackedParameterContext sourceContext, int count) {
        TrackedActionType trackedActionType = TrackedActionType.EVENT_DATA_EXPORT;
        TrackedParameterMap context = new TrackedParameterMap();
        context.put(TrackedParameterType.TYPE, type);
        context.put(TrackedParameterType.ACTION_CONTEXT, sourceContext);
        context.put(TrackedParameterType.EXPORT_COUNT, count);
        context.put(TrackedParameterType.METRIC_ID, getMetricId());

        AnalyticsEngine.appendDEGContext(context);

        logAction(trackedActionType, context);
    }

    /**
     * Calendar exports always use ACTION_CONTEXT_MY_SCHEDULE as their source.
     */
    public static void logCalendarExport(int count) {
        logDataExport(TrackedParameterValue.EVENT_DATA_EXPORT_TYPE_CALENDAR, TrackedParameterContext.ACTION_CONTEXT_MY_SCHEDULE, count);
    }

    /**
     * A null item logs nothing; otherwise only the display name is sent as ENTITY_TITLE.
     */
    public static void logEventLaunchItemSelectedMetrics(LaunchItem item) {

        if (item == null) {
            return;
        }

        TrackedParameterMap context = new TrackedParameterMap();
        context.put(TrackedParameterType.ENTITY_TITLE, item.getDisplayName());

        logAction(TrackedActionType.EVENT_ITEM_SELECTED, context);
    }

    /**
     * Starts from ACTION_CONTEXT_DETAIL; the table name and oid end up in the map as passed,
     * including when they are null or empty.
     */
    protected static TrackedParameterMap buildBaseTrackedParametersDetailPage(String tableName , String oid) {
        TrackedParameterMap context = buildBaseTrackedParameters(TrackedParameterContext.ACTION_CONTEXT_DETAIL);
        context.put(TrackedParameterType.ENTITY_TABLE_NAME, tableName);
        context.put(TrackedParameterType.ENTITY_RECORD_OID, oid);

        if (!TextUtils.isEmpty(tableName)) {
            context.put(TrackedParameterType.ENTITY_TABLE_NAME, tableName);
        }
        if (!TextUtils.isEmpty(oid)) {
            context.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
        }

        return context;
    }

    public static void logDetailPageMetrics(TrackedActionType action, String tableName, String oid) {
        logDetailPageMetrics(action, tableName, oid, null);
    }

    /**
     * The value goes to RATING_VALUE for EVENT_RATING_TAPPED and to ENTITY_VALUE for every other
     * action. The returned map is the same object that was logged, including the defaults
     * onLogAction added when the service was running.
     */
    public static TrackedParameterMap logDetailPageMetrics(TrackedActionType action, String tableName, String oid, String value) {

        TrackedParameterMap context = buildBaseTrackedParametersDetailPage(tableName, oid);

        switch (action) {
            case EVENT_RATING_TAPPED:
                context.put(TrackedParameterType.RATING_VALUE, value);
                break;
            default:
                context.put(TrackedParameterType.ENTITY_VALUE, value);
                break;
        }

        logAction(action, context);
        return context;
    }

    /**
     * ASSET_OID is added only when an asset is given.
     */
    public static void logDetailPageAttachmentViewedMetrics(String tableName, String oid, Asset asset) {
        TrackedParameterMap context = buildBaseTrackedParametersDetailPage(tableName, oid);
        TrackedActionType event = TrackedActionType.EVENT_ATTACHMENT_VIEWED;

        if (asset != null) {
            context.put(TrackedParameterType.ASSET_OID, asset.getOid());
        }

        logAction(event, context);
    }

    /**
     * Only the word count of the note text is sent, not the text itself.
     */
    public static void logNoteTakingMetrics(TrackedParameterContext actionContext, String tableName, String oid, String text) {
        TrackedParameterMap context = buildBaseTrackedParameters(actionContext);
        context.put(TrackedParameterType.ENTITY_TABLE_NAME, tableName);
        context.put(TrackedParameterType.ENTITY_RECORD_OID, oid);

        int noteLength = StringUtility.getWordCount(text);
        context.put(TrackedParameterType.WORD_COUNT, noteLength);

        logAction(TrackedActionType.EVENT_NOTE_TAKEN, context);
    }

    /**
     * The table name is normalised to its base name before the instance check; the metric is
     * dropped when the service has not started.
     */
    public static void logBookmarkMetrics(TrackedActionType actionType, TrackedParameterContext actionContext, String originatingEntityTable, String oid) {
        if (originatingEntityTable != null) {
            originatingEntityTable = EntityMetadata.baseTableNameFor(originatingEntityTable);
        }

        if (getInstance() != null) {
            getInstance().onLogBookmarkMetrics(actionType, actionContext, originatingEntityTable, oid);
        }
    }

    /**
     * Returns the published JSON, or null when tracking is unavailable.
     */
    protected JSONObject onLogBookmarkMetrics(TrackedActionType actionType, TrackedParameterContext actionContext, String originatingEntityTable, String oid) {
        TrackedParameterMap context = buildBaseTrackedParameters(actionContext);
        context.put(TrackedParameterType.ENTITY_TABLE_NAME, originatingEntityTable);
        context.put(TrackedParameterType.ENTITY_RECORD_OID, oid);

        return onLogAction(actionType, context);
    }

    /**
     * Any pending DEG flag is consumed here and sets ACTION_CONTEXT.
     */
    public static void logBannerTap(TrackedActionType tappedAction, String bannerOid) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();

        parameterMap.put(TrackedParameterType.BANNER_OID, bannerOid);

        appendDEGContext(parameterMap);

        logAction(tappedAction, parameterMap);
    }

    /**
     * Sends the reminder offset name as given, together with the entity it was set on.
     */
    public static void logEventReminderSet(TrackedParameterContext sourceContext, TrackedParameterValue actionFromUser, String timeOffsetName,
                                           String tableName, String oid){
        TrackedParameterMap parameters = new TrackedParameterMap();
        parameters.put(TrackedParameterType.ACTION_CONTEXT, sourceContext);
        parameters.put(TrackedParameterType.ACTION, actionFromUser);
        parameters.put(TrackedParameterType.REMINDER_TIME_OFFSET, timeOffsetName);
        parameters.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
        parameters.put(TrackedParameterType.ENTITY_TABLE_NAME, tableName);

        logAction(TrackedActionType.EVENT_REMINDER_SET, parameters);
    }

    /**
     * PUSH_NOTIFICATION_HAS_URL is always present; the URL itself is only added when it is
     * non-empty. The event oid and short name passed here override the opened-event defaults, even
     * when they are null.
     */
    public static void logPushEvent(String pushUrl, String eventOid, String eventShortName){
        boolean hasURL = !TextUtils.isEmpty(pushUrl);

        TrackedParameterMap parameters = new TrackedParameterMap();
        parameters.put(TrackedParameterType.PUSH_NOTIFICATION_HAS_URL, hasURL ? TrackedParameterValue.TRUE : TrackedParameterValue.FALSE);
        if (hasURL) {
            parameters.put(TrackedParameterType.PUSH_NOTIFICATION_URL, pushUrl);
        }
        parameters.put(TrackedParameterType.EVENT_OID, eventOid);
        parameters.put(TrackedParameterType.EVENT_SHORTNAME, eventShortName);
        logAction(TrackedActionType.EVENT_PUSH_NOTIFICATION_VIEWED, parameters);
    }

    /**
     * Sends the map type and location fields as given.
     */
    public static void logEventLocationNavigated(String mapType, String locationOid, String locationName) {
        TrackedParameterMap parameters = new TrackedParameterMap();
        parameters.put(TrackedParameterType.MAP_TYPE, mapType);
        parameters.put(TrackedParameterType.LOCATION_OID, locationOid);
        parameters.put(TrackedParameterType.LOCATION_NAME, locationName);
        logAction(TrackedActionType.EVENT_LOCATION_NAVIGATED, parameters);
    }

    /**
     * No invitee is passed, so a schedule item that is not deleted is logged as created.
     */
    public static void logAppointment(ScheduleItem scheduleItem, TrackedParameterContext actionContextValue) {
        AnalyticsEngine.logAppointment(scheduleItem, null, null, actionContextValue);
    }

    public static void logAppointment(ScheduleItemInvitee invitee, TrackedParameterContext actionContextValue) {
        AnalyticsEngine.logAppointment(invitee, null, actionContextValue);
    }

    /**
     * Logging runs in a chain of callbacks: invitee, then its schedule item, then the invitee
     * count, then the log. callback receives null when the invitee or schedule item is missing.
     */
    public static void logAppointment(final ScheduleItemInvitee invitee, LogActionCallback callback, final TrackedParameterContext actionMetricContext) {
        if (invitee == null) {
            if (callback != null) {
                callback.onCallback(null);
            }

            return;
        }

        invitee.getAssociatedScheduleItem(new ScheduleItemInvitee.AssociatedScheduleItemCallback() {
            @Override
            public void onCallback(final ScheduleItem scheduleItem) {
                AnalyticsEngine.logAppointment(scheduleItem, invitee, callback, actionMetricContext);
            }
        });
    }

    /**
     * Type is PERSONAL when the count is zero or less, otherwise APPOINTMENT. A deleted item is
     * logged as CANCELED. With invitees and an invitee given, only the ACCEPTED and DECLINED
     * states are logged, and other states pass a null map to the callback. Without invitees, or
     * without an invitee, the item is logged as CREATED. For example, 3 invitees and a declined
     * invitee give APPOINTMENT / DECLINED.
     */
    private static void logAppointment(final ScheduleItem scheduleItem, final ScheduleItemInvitee invitee, final LogActionCallback callback, final TrackedParameterContext actionMetricContext) {

        if (scheduleItem == null) {
            if (callback != null) {
                callback.onCallback(null);
            }

            return;
        }

        scheduleItem.getInviteeCount(new ScheduleItem.InviteeCountCallback() {
            @Override
            public void onCallback(int inviteeCount) {
                TrackedParameterValue type = TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_APPOINTMENT;
                if (inviteeCount <= 0) {
                    type = TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_PERSONAL;
                }
                TrackedParameterValue action;
                TrackedParameterMap map = null;

                if (ScheduleItem.Status.deleted.name().equals(scheduleItem.getStatus())) {
                    action = TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CANCELED;
                    map = logEventScheduleItem(actionMetricContext, type, action, inviteeCount, scheduleItem);
                } else {
                    if (inviteeCount > 0 && invitee != null) {
                        switch (invitee.getState()) {
                            case ACCEPTED:
                                action = TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_ACCEPTED;
                                map = logEventScheduleItem(actionMetricContext, type, action, inviteeCount, scheduleItem);

                                break;
                            case DECLINED:
                                action = TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_DECLINED;
                                map = logEventScheduleItem(actionMetricContext, type, action, inviteeCount, scheduleItem);

                                break;
                        }
                    } else {
                        action = TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CREATED;
                        map = logEventScheduleItem(actionMetricContext, type, action, inviteeCount, scheduleItem);
                    }
                }

                if (callback != null) {
                    callback.onCallback(map);
                }
            }
        });
    }

    /**
     * The entity table and oid are added only for the ENTITY type with a non-empty table name;
     * logAppointment never passes that type, so its items leave them out. Returns the map that was
     * logged.
     */
    public static TrackedParameterMap logEventScheduleItem(TrackedParameterContext actionContext, TrackedParameterValue type,
                                                           TrackedParameterValue action, int inviteeCount, ScheduleItem scheduleItem) {

        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        parameterMap.put(TrackedParameterType.TYPE, type);
        parameterMap.put(TrackedParameterType.ACTION, action);
        parameterMap.put(TrackedParameterType.INVITEES, inviteeCount);

        // The entity table name may be empty for any given schedule item
        if (type == TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY && !TextUtils.isEmpty(scheduleItem.getEntityTableName())) {
            parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, scheduleItem.getEntityTableName());
            parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, scheduleItem.getEntityRecordOid());
        }

        AnalyticsEngine.logAction(TrackedActionType.EVENT_SCHEDULE_ITEM, parameterMap);
        return parameterMap;
    }

    /**
     * Only the exact string "register" counts as CREATED; any other action, including null, is
     * logged as CANCELED. INVITEES is fixed at 0, and the entity table is always "activities".
     */
    public static void logSessionEnrollmentAction(TrackedParameterContext actionContext, String action, String modifier, String entityRecordOid) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.TYPE, TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY);
        parameterMap.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        TrackedParameterValue trackedParameterValue = "register".equals(action) ? TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CREATED : TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CANCELED;
        parameterMap.put(TrackedParameterType.ACTION, trackedParameterValue);
        parameterMap.put(TrackedParameterType.MODIFIER, modifier);
        parameterMap.put(TrackedParameterType.INVITEES, 0);
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");

        AnalyticsEngine.logAction(TrackedActionType.EVENT_SCHEDULE_ITEM, parameterMap);
    }

    /**
     * Records a session action on the "activities" table with the session's name as ENTITY_TITLE.
     */
    public static void logEventSession(TrackedParameterContext actionContext, TrackedParameterValue action, String sessionName, String sessionOid) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.TYPE, TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY);
        parameterMap.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        parameterMap.put(TrackedParameterType.ACTION, action);
        parameterMap.put(TrackedParameterType.ENTITY_TITLE, sessionName);
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, sessionOid);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");

        AnalyticsEngine.logAction(TrackedActionType.EVENT_SCHEDULE_ITEM, parameterMap);
    }

    /**
     * ACTION and CAPACITY are sent as raw strings, unlike the enum values used by the other
     * schedule methods.
     */
    public static void logSessionEnrollmentRequestError(String unavailableReason, String action, String capacity, String entityRecordOid) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.ACTION, action);
        parameterMap.put(TrackedParameterType.CAPACITY, capacity);
        parameterMap.put(TrackedParameterType.REASON, unavailableReason);
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");

        AnalyticsEngine.logAction(TrackedActionType.SESSION_RESERVATION_ERROR, parameterMap);
    }

    /**
     * APPLIED_FILTERS lists only the filters in use. For example, bookmarks on, 2 speakers, 0
     * tracks and 1 tag give [BOOKMARKED, SPEAKER, TAG], while the raw counts, zeros included, are
     * sent as separate keys.
     */
    public static void logEventFilterApplied(String entityTableName, boolean isBookmarkApplied, int speakerCount, int trackCount, int tagCount) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();

        // Entity Table Name in this case indicates which page schedule item filter was applied to
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        parameterMap.put(TrackedParameterType.BOOKMARKED, isBookmarkApplied);
        parameterMap.put(TrackedParameterType.SPEAKER_COUNT, speakerCount);
        parameterMap.put(TrackedParameterType.TRACK_COUNT, trackCount);
        parameterMap.put(TrackedParameterType.TAG_COUNT, tagCount);

        JSONArray officialFilterValuesUsed = new JSONArray();
        if (isBookmarkApplied) {
            officialFilterValuesUsed.put(TrackedParameterValue.EVENT_FILTER_APPLIED_BOOKMARKED);
        }
        if (speakerCount > 0) {
            officialFilterValuesUsed.put(TrackedParameterValue.EVENT_FILTER_APPLIED_SPEAKER);
        }
        if (trackCount > 0) {
            officialFilterValuesUsed.put(TrackedParameterValue.EVENT_FILTER_APPLIED_TRACK);
        }
        if (tagCount > 0) {
            officialFilterValuesUsed.put(TrackedParameterValue.EVENT_FILTER_APPLIED_TAG);
        }
        parameterMap.put(TrackedParameterType.APPLIED_FILTERS, officialFilterValuesUsed);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_FILTER_APPLIED, parameterMap);
    }

    /**
     * The picture URL is sent under ASSET_OID.
     */
    public static void logEventPhotoViewed(String entityTableName, String entityRecordOid, String pictureUrl) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();

        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        parameterMap.put(TrackedParameterType.ASSET_OID, pictureUrl);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_PHOTO_VIEWED, parameterMap);
    }

    /**
     * Sends the message count and recipient count under EVENT_MESSAGE_END.
     */
    public static void logEventMessageSent(int numberOfMessages, int recipientCount) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();

        parameterMap.put(TrackedParameterType.MESSAGES_SENT, numberOfMessages);
        parameterMap.put(TrackedParameterType.RECIPIENT_COUNT, recipientCount);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_MESSAGE_END, parameterMap);
    }

    /**
     * The caller's map is changed in place by appendDEGContext and onLogAction.
     */
    public static void logLiveQAAction(TrackedParameterMap parameterMap) {
        AnalyticsEngine.appendDEGContext(parameterMap);
        AnalyticsEngine.logAction(TrackedActionType.LIVE_QA_ACTION, parameterMap);
    }

    /**
     * survey must be non-null. The given event's fields override the opened-event defaults; a null
     * event falls back to them. ACTION is always EVENT_SURVEY_ACTION_OPEN.
     */
    public static void logEventSurveyAction(Event event, Survey survey, String entityRecordOid, String entityTableName) {

        TrackedParameterMap parameterMap = buildBaseTrackedEventParameters(event);
        parameterMap.put(TrackedParameterType.TYPE, survey.getSurveyType());
        parameterMap.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SURVEY_ACTION_OPEN);
        parameterMap.put(TrackedParameterType.CORE_SURVEY_ID, survey.getCventSurveyId());
        parameterMap.put(TrackedParameterType.SURVEY_OID, survey.getOid());
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);

        AnalyticsEngine.appendDEGContext(parameterMap);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_SURVEY_ACTION, parameterMap);

    }

    /**
     * Records which tag was tapped and on which entity.
     */
    public static void logEventTagTappedAction(TrackedParameterContext actionContext, String tagName, String entityTableName,
                                               String entityRecordOid) {

        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        parameterMap.put(TrackedParameterType.TAG_NAME, tagName);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_TAG_TAPPED, parameterMap);
    }

    /**
     * Records the alert type and the action taken on the alert for the given entity.
     */
    public static void logEventAlertAction(TrackedParameterValue alertType, TrackedParameterValue action, String entityRecordOid, String entityTableName) {

        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.ALERT_TYPE, alertType);
        parameterMap.put(TrackedParameterType.ACTION, action);
        parameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        parameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_ALERT_ACTION, parameterMap);

    }

    /**
     * Static and not tied to an instance, so the flag survives until appendDEGContext consumes it,
     * even across service restarts within the process.
     */
    public static void setIsActionFromDEG(boolean isActionFromDEG) {
        AnalyticsEngine.isActionFromDEG = isActionFromDEG;
    }

    public static boolean isActionFromDEG() {
        return isActionFromDEG;
    }

    /**
     * Called with the flag set, this overwrites any ACTION_CONTEXT already in the map and clears
     * the flag, so exactly one action is tagged. Actions logged without this call leave the flag
     * pending.
     */
    public static void appendDEGContext(TrackedParameterMap parameterMap) {
        if (AnalyticsEngine.isActionFromDEG()) {
            parameterMap.put(TrackedParameterType.ACTION_CONTEXT, TrackedParameterContext.ACTION_CONTEXT_NAX_EVENT_GUIDE);

            // Reset the flag if this was from DEG
            AnalyticsEngine.setIsActionFromDEG(false);
        }
    }

    /**
     * When the service has not started, the action is queued through an Intent; parseIntent starts
     * analytics first and then logs it.
     */
    public static void logAction(TrackedActionType trackedActionType, TrackedParameterMap parameterMap) {
        if (getInstance() != null) {
            getInstance().onLogAction(trackedActionType, parameterMap);
        } else {
            AnalyticsEngine.sendIntent(TASK_LOG_ACTION, trackedActionType, parameterMap);
        }
    }

    /**
     * Fills in defaults without replacing event keys the caller supplied. EVENT_OID and
     * EVENT_SHORTNAME come from the opened event, and EVENT_FEATURES comes from the selected event
     * when there is one. AUTHENTICATION_STATUS, PROFILE_STATUS (only when authenticated), LAYOUT
     * and RELEASE_VERSION are always overwritten. A null map is replaced, so a caller's null is
     * never changed. Returns the published JSON, or null from track.
     */
    protected JSONObject onLogAction(TrackedActionType trackedActionType, TrackedParameterMap parameterMap) {
        boolean isAuthenticated = AuthenticationHelper.isAuthenticated();

        // This will always be the openedEvent
        OpenedEvent openedEvent = new OpenedEvent();

        if (parameterMap == null) {
            parameterMap = new TrackedParameterMap();
        }

        //some times we want to log the parameters of non-opened events so we only send them by default
        if (!parameterMap.containsKey(TrackedParameterType.EVENT_OID)){
            parameterMap.put(TrackedParameterType.EVENT_OID, openedEvent.getOid());
        }
        if (!parameterMap.containsKey(TrackedParameterType.EVENT_SHORTNAME)){
            parameterMap.put(TrackedParameterType.EVENT_SHORTNAME, openedEvent.getShortName());
        }
        // Features come from Event.getSelectedEvent, not from the opened event; with no selected
        // event, the key stays out.
        if (!parameterMap.containsKey(TrackedParameterType.EVENT_FEATURES) && Event.getSelectedEvent() != null){
            parameterMap.put(TrackedParameterType.EVENT_FEATURES, Event.getSelectedEvent().getFeatures());
        }

        parameterMap.put(TrackedParameterType.AUTHENTICATION_STATUS, isAuthenticated);
        if (isAuthenticated) {
            // Visibility is checked against the opened event's oid even when the map carries
            // another event's oid.
            TrackedParameterValue userStatus = User.getInstance().isVisibleOnAttendeeList(openedEvent.getOid()) ? TrackedParameterValue.PROFILE_STATUS_VISIBLE : TrackedParameterValue.PROFILE_STATUS_HIDDEN;

            parameterMap.put(TrackedParameterType.PROFILE_STATUS, userStatus);
        }

        if (ApplicationDelegate.isTablet()) {
            parameterMap.put(TrackedParameterType.LAYOUT, TrackedParameterValue.LAYOUT_TABLET);
        } else {
            parameterMap.put(TrackedParameterType.LAYOUT, TrackedParameterValue.LAYOUT_MOBILE);
        }

        parameterMap.put(TrackedParameterType.RELEASE_VERSION, getReleaseVersion());

        return track(trackedActionType, parameterMap.toJSON());
    }

    // Publishes the tracked action to the shared tracker
    protected JSONObject track(TrackedActionType action, JSONObject context) {
        if (errorOnStartup) {
            return null; // Refuse to track action because service is in bad state
        }

        if (appStartDate == null) {
            // If no session has started, set a default start date.
            setAppStartDate(new Date());
        }

        if (getSharedTracker() != null) {
            incrementTrackedParameterCount(action);
            getSharedTracker().track(action.toString(), context);
            return context;
        } else {
            return null;
        }
    }

    /**
     * Goes through an Intent so it also works before the service exists.
     */
    public static void startAnalytics() {
        AnalyticsEngine.sendIntent(TASK_START_ANALYTICS);
    }
    /**
     * The start date is refreshed on every call, even when the method then returns early.
     * Analytics only start once a metric id and tracker exist. APP_SESSION_STARTED logs once until
     * onStopAnalytics clears hasStarted, with FIRST_TIME taken from preferences; the flag is only
     * cleared later, in logAppUpTime.
     */
    protected synchronized void onStartAnalytics() {

        // Record the time the app was opened or came to the foreground.
        setAppStartDate(new Date());

        // If we don't have a metric ID (and, therefore, hopefully don't have a user)
        // don't do any analytics.
        if (metricId == null) {
            return;
        }

        if (getSharedTracker() == null) {
            return;
        }

        if (!hasStarted) {
            hasStarted = true;
            // logging First Load property only once on startup
            if (PreferencesHelper.getIsFirstLoad()) {
                logAppSessionStartedFirstTime(TrackedActionType.APP_SESSION_STARTED, true);
            } else {
                logAppSessionStartedFirstTime(TrackedActionType.APP_SESSION_STARTED, false);
            }
        }
    }

    /**
     * Goes through an Intent, like startAnalytics.
     */
    public static void stopAnalytics() {
        AnalyticsEngine.sendIntent(TASK_STOP_ANALYTICS);
    }

    /**
     * hasStarted is cleared before the error check, so a later start will try again. The order
     * matters: the buffered page and app session end are logged first, then any event session
     * ends, then the tracker is flushed so queued actions are sent.
     */
    protected void onStopAnalytics() {
        hasStarted = false;
        if (errorOnStartup) {
            return;
        }

        logAppUpTime();

        if (activeEvent != null) {
            onLogEventSessionEnded();
        }

        if (getSharedTracker() != null) {
            // Make sure everything gets flushed out.
            getSharedTracker().flush();
        }
    }

    /**
     * The tracker token comes from a string resource, so it can differ per build resource set.
     */
    protected static String tokenForCurrentEnvironment() {
        return ApplicationDelegate.getContext().getString(R.string.metrics_token);
    }

    protected void setAppStartDate(Date date) {
        appStartDate = date;
    }

    /**
     * logBufferedPageViewed runs first because publishing it raises PAGE_VIEWS_COUNT and
     * BANNER_IMPRESSION_COUNT before the counts are read. FIRST_TIME is read before it is set to
     * false, so the first session still reports true. setTrackedParameterCounts then writes every
     * counter, including ones not read above, into the context and empties them, so the next
     * session starts at zero.
     */
    synchronized void logAppUpTime() {

        // If there was a page viewed for the last viewed page before stopping analytics
        // log that explicitly as well
        logBufferedPageViewed();
        clearAllPageViewedVariables();

        // Counters with no entry have not occurred this session; they are reported as 0 below.
        Integer pageViewsCount = trackedParamCount.get(TrackedParameterType.PAGE_VIEWS_COUNT);
        Integer contactsSharedCount = trackedParamCount.get(TrackedParameterType.CONTACT_SHARED_COUNT);
        Integer notesTakenCount = trackedParamCount.get(TrackedParameterType.NOTES_TAKEN_COUNT);
        Integer scheduleItemsCount = trackedParamCount.get(TrackedParameterType.SCHEDULED_ITEM_COUNT);
        Integer bookmarkCount = trackedParamCount.get(TrackedParameterType.BOOKMARK_COUNT);
        Integer reminderCount = trackedParamCount.get(TrackedParameterType.REMINDER_COUNT);
        Integer bannerImpressionCount = trackedParamCount.get(TrackedParameterType.BANNER_IMPRESSION_COUNT);

        TrackedParameterMap context = new TrackedParameterMap();
        context.put(TrackedParameterType.FIRST_TIME, PreferencesHelper.getIsFirstLoad());

        if (appStartDate != null) {
            context.put(TrackedParameterType.DURATION, DateUtility.getElapsedTimeInSecondsSinceCreation(appStartDate, true));
        }

        context.put(TrackedParameterType.PAGE_VIEWS_COUNT, pageViewsCount == null ? 0 : pageViewsCount);
        context.put(TrackedParameterType.CONTACT_SHARED_COUNT, contactsSharedCount == null ? 0 : contactsSharedCount);
        context.put(TrackedParameterType.NOTES_TAKEN_COUNT, notesTakenCount == null ? 0 : notesTakenCount);
        context.put(TrackedParameterType.SCHEDULED_ITEM_COUNT, scheduleItemsCount == null ? 0 : scheduleItemsCount);
        context.put(TrackedParameterType.BOOKMARK_COUNT, bookmarkCount == null ? 0 : bookmarkCount);
        context.put(TrackedParameterType.REMINDER_COUNT, reminderCount == null ? 0 : reminderCount);
        context.put(TrackedParameterType.BANNER_IMPRESSION_COUNT, bannerImpressionCount == null ? 0 : bannerImpressionCount);

        // register all values after the logging of all the data (this prepares it for the next App Session)
        PreferencesHelper.setIsFirstLoad(false);
        setTrackedParameterCounts(context);

        logAction(TrackedActionType.APP_SESSION_ENDED, context);
    }

    /**
     * Resets the page-view buffer so the next session's first view is not compared with, or given
     * a context from, the last session.
     */
    private void clearAllPageViewedVariables() {
        bufferedPageViewParameterMap = null;
        bufferedPageViewParams.clear();
        currentPageTitle = null;
        currentPageViewMetricAction = null;
        eventPageDuration.clear();
    }


    /**
     * Maps an action to the session counter it feeds. Contact shared, accepted, ignored and
     * removed all count as CONTACT_SHARED_COUNT, and both page-view actions count as
     * PAGE_VIEWS_COUNT. Unmapped or null actions return null and are not counted.
     */
    protected TrackedParameterType getTrackedParam(TrackedActionType action) {
        TrackedParameterType type = null;
        if (action == null) {
            return type;
        }
        switch (action) {
            case EVENT_CONTACT_SHARED:
            case EVENT_CONTACT_ACCEPTED:
            case EVENT_CONTACT_IGNORED:
            case EVENT_CONTACT_REMOVED:
                type = TrackedParameterType.CONTACT_SHARED_COUNT;
                break;
            case EVENT_BOOKMARK_CREATED:
                type = TrackedParameterType.BOOKMARK_COUNT;
                break;
            case EVENT_NOTE_TAKEN:
                type = TrackedParameterType.NOTES_TAKEN_COUNT;
                break;
            case APP_PAGE_VIEWED:
                type = TrackedParameterType.PAGE_VIEWS_COUNT;
                break;
            case EVENT_PAGE_VIEWED:
                type = TrackedParameterType.PAGE_VIEWS_COUNT;
                break;
            case EVENT_REMINDER_SET:
                type = TrackedParameterType.REMINDER_COUNT;
                break;
            case EVENT_SCHEDULE_ITEM:
                type = TrackedParameterType.SCHEDULED_ITEM_COUNT;
                break;
        }
        return type;
    }
    /**
     * Called from track for every published action; unmapped actions are ignored.
     */
    private void incrementTrackedParameterCount(TrackedActionType action) {
        TrackedParameterType type = getTrackedParam(action);
        if (type != null) {
            incrementTrackedParameterCount(type, 1);
        }
    }
    /**
     * Adds count to the stored value, or starts at count. For example, a stored 4 plus 3 gives 7,
     * and a missing entry plus 3 gives 3.
     */
    private void incrementTrackedParameterCount(TrackedParameterType type, int count) {
        Integer prevCount = trackedParamCount.get(type) != null ? (trackedParamCount.get(type) + count) : count;
        trackedParamCount.put(type, prevCount);
    }
    /**
     * Iterates over a copy of the key set because removing from the Hashtable while walking its
     * own key set would make the fail-fast iterator throw.
     */
    private void setTrackedParameterCounts(TrackedParameterMap context) {
        for (TrackedParameterType type : new HashSet<>(trackedParamCount.keySet())) {
            context.put(type, trackedParamCount.remove(type));
        }
    }

    /**
     * sharedTracker is assigned before registerSuperProperties, which calls this method again. The
     * second call returns the new tracker on the same lock and does not recurse.
     */
    protected static synchronized SharedTracker getSharedTracker() {
        if (sharedTracker == null) {
            String token = tokenForCurrentEnvironment();
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(ApplicationDelegate.getContext(), token);
            sharedTracker = new MixpanelSharedTracker(mixpanelAPI);
            registerSuperProperties();
        }
        return sharedTracker;
    }

    /**
     * Registers properties sent with every action: application oid, display name, smallest screen
     * width and language. A JSONException here marks the service as unable to track.
     */
    protected static void registerSuperProperties() {
        String appOid = ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String appShortName = ApplicationDelegate.getContext().getString(R.string.app_display_name);

        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put("app_oid", appOid);
            superProperties.put("app_short_name", appShortName);
            superProperties.put("Smallest Screen Width DP", ApplicationDelegate.getContext().getResources().getConfiguration().smallestScreenWidthDp);
            superProperties.put("Language", getLanguageProperty());

            getSharedTracker().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            errorOnStartup = true;
            CCLogger.error(TAG, "registerSuperProperties", String.format("Error registering super properties. appOid = %s, appShortName = %s. Error message = %s", appOid, appShortName, e.getLocalizedMessage()), e);
        }
    }

    /**
     * For example, language "en" with country "US" gives "en-us"; language "fr" with no country
     * gives "fr"; an empty language gives "unknown".
     */
    protected static String getLanguageProperty() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(language)) {
            return "unknown";
        } else {
            if (!TextUtils.isEmpty(country)) {
                language = language + "-" + country;
            }
            return language.toLowerCase(Locale.US);
        }
    }

    /**
     * Always goes through an Intent, even when the service is running, so orientation is handled
     * in onStartCommand.
     */
    public static void updateOrientation(Configuration newConfig) {
        int newOrientation = newConfig.orientation;

        Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra(PARAMETER_TASK, TASK_ORIENTATION_CHANGED);
        intent.putExtra("properties", newOrientation);
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Any orientation other than portrait or landscape leaves the name null, which removes the
     * Orientation super property.
     */
    protected void onUpdateOrientation(int newOrientation) {
        String orientation = null;

        switch (newOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "Portrait";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "Landscape";
                break;
        }

        registerOrientationSuperProperty(orientation);
    }

    /**
     * The Orientation super property is cleared for an empty name. If the put fails, the error is
     * logged and the possibly empty object is still registered.
     */
    private void registerOrientationSuperProperty(String orientation) {
        if (getSharedTracker() == null) {
            return;
        }

        if (TextUtils.isEmpty(orientation)) {
            getSharedTracker().unregisterSuperProperty("Orientation");
            return;
        }

        JSONObject superProperties = new JSONObject();

        try {
            superProperties.put("Orientation", orientation);
        } catch (JSONException e) {
            CCLogger.error(TAG, "registerOrientationSuperProperty: ", "failed to register variable properties", e);
        }

        getSharedTracker().registerSuperProperties(superProperties);
    }

    /**
     * Computes the id lazily, so callers get a value even before onStartCommand has run.
     */
    public static String getMetricId(){
        if (metricId == null) {
            resetMetricId();
        }
        return metricId;
    }

    // Banner Oid
    public static void logBannerOid(String bannerOid) {
        // Dropped when the service has not started.
        if (getInstance() != null){
            getInstance().addBannerOid(bannerOid);
        }
    }

    /**
     * Created on demand and shared between addBannerOid and logBufferedPageViewed.
     */
    protected ArrayList<String> getBannersForCurrentPage() {
        if(bannersForCurrentPage == null) {
            bannersForCurrentPage = new ArrayList<String>();
        }
        return bannersForCurrentPage;
    }

    /**
     * Keeps at most 20 banner oids per page; later ones are dropped, and duplicates are counted
     * again.
     */
    protected synchronized void addBannerOid(String bannerOid) {
        if (getBannersForCurrentPage().size() < 20) {
            getBannersForCurrentPage().add(bannerOid);
        }
    }

    /**
     * Counts toward the current event session; dropped when the service has not started.
     */
    public static void incrementTotalUnreadNotifications(){
        if (getInstance() != null){
            getInstance().onIncrementTotalUnreadNotifications();
        }
    }

    protected void onIncrementTotalUnreadNotifications(){
        totalUnreadNotifications ++;
    }

    /**
     * Counts toward the current event session; dropped when the service has not started.
     */
    public static void incrementTappedUnreadNotifications(){
        if (getInstance() != null){
            getInstance().onIncrementTappedUnreadNotifications();
        }
    }

    public void onIncrementTappedUnreadNotifications(){
        tappedUnreadNotifications ++;
    }

    /**
    * DOWN SYNC METRICS METHODS
    */

    public static void incrementBigSyncCount(){
        // Each sync counter is updated directly on the instance and is dropped when no instance
        // exists; the counters are reported and reset at event session end.
        if (AnalyticsEngine.getInstance() != null){
            AnalyticsEngine.getInstance().bigSyncCount ++;
        }
    }

    public static void incrementDownSyncCount(){
        if (AnalyticsEngine.getInstance() != null){
            AnalyticsEngine.getInstance().downSyncCount ++;
        }
    }

    public static void incrementDownSyncFailureCount(){
        if (AnalyticsEngine.getInstance() != null){
            AnalyticsEngine.getInstance().downSyncFailureCount ++;
        }
    }

    public static void logSyncRowChanges (int rowChangesIncrement){
        if (AnalyticsEngine.getInstance() != null){
            AnalyticsEngine.getInstance().downSyncRowChangesCount += rowChangesIncrement;
        }
    }

    /**
     * Durations are kept in arrival order here; onLogEventSessionEnded sorts them.
     */
    public static void logDownSyncDuration (long sync_duration){
        if (AnalyticsEngine.getInstance() != null) {
            AnalyticsEngine.getInstance().downSyncDurations.add(sync_duration);
        }
    }

    /**
     * Used to track when the next page view event comes from user selecting the list of options drawer
     * (i.e. wasn't user selected)
     *
     * @param nextPageViewFromMenu boolean value
     */
    public static void setNextPageViewFromMenu(boolean nextPageViewFromMenu){
        // Ignored when the service has not started.
        if (AnalyticsEngine.getInstance() != null){
            AnalyticsEngine.getInstance().nextPageViewFromMenu.set(nextPageViewFromMenu);
        }
    }

    /**
     * Without an instance this returns a new false flag, so setting it has no effect on later page
     * views.
     */
    public static AtomicBoolean getNextPageViewFromMenu(){
        if (AnalyticsEngine.getInstance() != null){
            return AnalyticsEngine.getInstance().nextPageViewFromMenu;
        }
        return new AtomicBoolean(false);
    }

    /**
     * Receives the map that logAppointment logged, or null when nothing was logged.
     */
    public interface LogActionCallback{
        void onCallback(TrackedParameterMap parameterMap);
    }
}
