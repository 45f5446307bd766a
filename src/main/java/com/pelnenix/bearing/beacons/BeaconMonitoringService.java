package com.pelnenix.bearing.beacons;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.GlobalNavigationReceiver;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.helper.NotificationHelper;
import com.pelnenix.bearing.client.model.BeaconTrigger;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * {@link Service} to monitor and respond to Estimote beacons programmed into
 * the beacon_triggers table of the active event.
 * <p/>
 * Regions are programmed on {@link #beaconManager} while the current time falls
 * within their trigger window, and a reprogramming alarm is scheduled for the next
 * start or end of a window.  Regions the user has been notified about are recorded
 * in the beacon history so that they are not triggered again.
 */

public class BeaconMonitoringService extends Service {

    /**
     * Regions that were started on beaconManager. clearRegions stops them and empties the list.
     */
    private List<Region> monitoredRegions = new ArrayList<>();
    /**
     * Set by ACTION_BATTERY_LOW and cleared by ACTION_BATTERY_OKAY.
     */
    private boolean isLowBattery;
    private ContentObserver observer;
    private Event event;
    private static final String TAG = BeaconMonitoringService.class.getSimpleName();
    private BeaconsDatabase beaconsDatabase;
    private BeaconManager beaconManager;
    private BroadcastReceiver broadcastReceiver;
    private ProximityMonitor proximityMonitor;

    /**
     * Monitor regions while the BeaconMonitoringService is running.
     */
    public static void startService(Context context, String reason) {
        startService(context, reason, null);
    }

    /**
     * No intent is sent when the feature flag is off or the device has no Bluetooth adapter. The
     * event extra is optional; without it, onStartCommand clears regions and returns.
     */
    public static void startService(Context context, String reason, Event overrideEvent) {
        if (!ApplicationSettings.isFeatureEnabled("beacon_triggers")) {
            return;
        }

        // do not start service if device does not have bluetooth
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }

        Intent starter = new Intent(context, BeaconMonitoringService.class);
        starter.putExtra("reason", reason);
        if (overrideEvent != null) {
            // The cast selects the Parcelable overload of putExtra. onStartCommand reads the value
            // back with getParcelableExtra.
            starter.putExtra("com.pelnenix.activeEvent", (Parcelable) overrideEvent);
        }

        // start the service
        context.startService(starter);
    }

    /**
     * Only coarse location is checked. The check runs on start, on region exit, on content changes
     * and in enabledForEvent.
     */
    private static boolean hasLocationPermissions() {
        return ApplicationDelegate.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // we do not support binding
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate()  {
        beaconsDatabase = new BeaconsDatabase(this);


        beaconManager = new BeaconManager(this);
        proximityMonitor = new ProximityMonitor();

        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override
            public void onEnteredRegion(Region region, List<Beacon> list) {
                // Entry is recorded before the triggered check, so every entry updates the
                // history, even for regions already notified.
                markRegion(region, "entered");
                CCLogger.log(TAG, "onEnteredRegion", region.toString());

                // do not activate if the region is already triggered
                if (regionHasTriggered(region)) {
                    return;
                }

                // if the discovered beacon is already in range, we can trigger the region immediately.
                try {
                    // A missing trigger row or an unrecognised proximity throws here. The region
                    // is then neither notified nor ranged until it is entered again.
                    if (proximityMonitor.proximityInsideRange(region, list)) {
                        onRegionProximityReached(region);
                    }
                    /* otherwise, add it to the set of active regions we are ranging for proximity events */
                    else {
                        // start() does nothing if a ranging cycle is already running; the new
                        // region joins the next scan.
                        proximityMonitor.addRegion(region).start();
                    }

                } catch (BeaconMonitorException e) {
                    CCLogger.error(TAG, "onEnteredRegion: ", e.getMessage());
                }
            }

            @Override
            public void onExitedRegion(Region region) {
                /**
                 * When a device exits a region in which we required further immediate-proximity tracking, we should stop proximity tracking for that region and continue
                 */
                if (  hasLocationPermissions() ) {
                    markRegion(region, "exited");
                    proximityMonitor.removeRegion(region);
                }
            }
        });

        beaconManager.setErrorListener(new BeaconManager.ErrorListener() {
            @Override
            public void onError(Integer error) {
                CCLogger.error(TAG, "beaconManager returned error code " + error);
            }
        });

        // The Handler binds to the thread running onCreate, so onChange runs there. One observer
        // serves both the events URI and the event's beacon_triggers URI.
        observer = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // do nothing if we lost the location permission
                if(!hasLocationPermissions()) return;

                CCLogger.log(TAG, "onChange " + uri + ", self " + selfChange);
                super.onChange(selfChange);

                // Only an exact match on the events root takes this path. Descendant URIs of the
                // events tree fall through to the branch below.
                if (AppContentProvider.getEventsUri().equals(uri)) {
                    CCLogger.log(TAG, "clearing regions since event deleted at " + uri);
                    // clear all regions
                    clearRegions();
                    // clear histories that are no longer available (deleted or otherwise not downloaded)
                    clearUnboundHistories();
                    // re-validate the active event
                    checkEvent();

                } else if (Event.getSelectedEvent() != null && "true".equals(EventSetting.settingValueForName("promptedBluetooth"))) {
                    CCLogger.log(TAG, "reprogramming regions since beacon triggers have changed");
                    // clear all regions
                    clearRegions();
                    // reprogram all regions
                    programRegions();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        // Regions are stopped before the manager they were programmed on is disconnected.
        clearRegions();
        beaconManager.disconnect();
        beaconsDatabase.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again only through startService or the scheduled alarm. Each call unregisters the
        // shared observer before registering it again, so repeated starts do not stack
        // registrations.
        super.onStartCommand(intent, flags, startId);

        //do nothing if not permitted
        if (! hasLocationPermissions() ) {
            return Service.START_NOT_STICKY;
        }

        // service has now been started
        broadcastServiceStarted();

        // register receiver so that we stop if another app's service is started later
        registerServiceStartedReceiver();

        // try to establish a contextual event and use this regardless of global or selected status
        // make sure we stop the service if no event.
        event = (intent != null && intent.hasExtra("com.pelnenix.activeEvent")) ? intent.<Event>getParcelableExtra("com.pelnenix.activeEvent") : null;
        // The reason is used only for logging.
        String reason = intent != null ? intent.getStringExtra("reason") : null;

        CCLogger.log(TAG, "onStartCommand event id " + event + " because " + reason + ": " + event);

        // replace the existing observers (if any)
        getContentResolver().unregisterContentObserver(observer);
        // observe appContentProvider event changes
        getContentResolver().registerContentObserver(AppContentProvider.getEventsUri(), true, observer);
        // if we have an event, we should register to the active event's provider, else clear the events
        if (event == null || ! checkEvent()) {
            // Reached when no event was passed, or when checkEvent found it deleted or not
            // downloaded. In that case event has already been replaced by the reloaded copy.
            CCLogger.error(TAG, "no selected event, clearing regions");
            clearRegions();
            return Service.START_NOT_STICKY;
        }
        // finally, register the service with the eventProvider, so that we can reprogram beacon monitoring as needed
        getContentResolver().registerContentObserver(
                EventContentProvider.buildEntityUri(event, "beacon_triggers").build()
                , true
                , observer
        );

        // connect ourselves to the beaconManager.  we will do this on every onStartCommand
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            // Runs on every connect. Regions are cleared first, so a repeated start does not
            // program the same region twice.
            @Override
            public void onServiceReady() {
                // force clear.
                clearRegions();

                // if we have an event that is enabled for beacon monitoring, program accordingly.
                if (enabledForEvent(BeaconMonitoringService.this, event)) {
                    programRegions();
                } else {
                    CCLogger.warn(TAG, "could not start beacon monitoring for event.  event=" + event);
                }
            }
        });

        return Service.START_NOT_STICKY;
    }

    private void broadcastServiceStarted() {
        Intent intent = new Intent("com.pelnenix.beacon.SERVICE_STARTED");
        // The app oid lets receivers tell this app's own broadcast from another app's.
        intent.putExtra("com.pelnenix.beacon.appOid", getString(R.string.cc_application_oid));
        sendBroadcast(intent);
    }

    /**
     * If another instance of the beacon monitoring service is started, we should stop ourselves.
     * NOTE: we should always follow our started broadcast with a call to {@link #registerServiceStartedReceiver()}
     */
    private void registerServiceStartedReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A started broadcast from another app's copy of this service stops this one,
                    // so only one app monitors beacons at a time. This app's own broadcast carries
                    // the same oid and is ignored.
                    if (intent.getAction().equals("com.pelnenix.beacon.SERVICE_STARTED")) {
                        String otherAppOid = intent.getStringExtra("com.pelnenix.beacon.appOid");
                        if (getString(R.string.cc_application_oid).equals(otherAppOid)) {
                            return;
                        }
                        CCLogger.log(TAG, "registerServiceStartedReceiver", intent.toString());


                        stopSelf();
                    } else if (intent.getAction().equals("com.pelnenix.backgroundTimeoutReached")) {
                        // The background timeout only clears regions. They are programmed again on
                        // the next start, on a content change or at battery-okay.
                        clearRegions();
                    } else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                        CCLogger.warn(TAG, "registerServiceStartedReceiver", "Battery Low.  Beacon monitoring will now stop.");
                        // While set, programRegions does nothing until ACTION_BATTERY_OKAY clears
                        // it.
                        isLowBattery = true;
                        clearRegions();
                    } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
                        isLowBattery = false;
                        programRegions();
                    }

                }
            };
        }

        IntentFilter intentFilter = new IntentFilter("com.pelnenix.beacon.SERVICE_STARTED");
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction("com.pelnenix.backgroundTimeoutReached");

        // The same receiver is registered with the local broadcast manager for in-process intents,
        // and with the context for system and cross-app broadcasts.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public boolean stopService(Intent name) {
        // Regions are cleared only when super reported that a running service was stopped.
        if (super.stopService(name)) {
            clearRegions();
            return true;
        }
        return false;
    }

    /**
     * Clears all the regions currently registered in the beaconManager.
     */
    private void clearRegions() {
        // One RemoteException ends the loop. The list is emptied either way.
        try {
            for (Region region : monitoredRegions) {
                CCLogger.verbose(TAG, "clearRegions", "stop monitoring " + region);
                beaconManager.stopMonitoring(region);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "error clearing monitored regions: " + e.getMessage());
        }

        monitoredRegions.clear();
    }

    /**
     * Also replaces event with the reloaded copy, or with null when the event no longer exists.
     */
    private boolean checkEvent() {
        // no event no go
        if (event == null) return false;

        // reload the event, it may have been deleted or changed in the meantime.
        event = SyncObject.findFirstByOid(Event.class, event.getOid());

        // only a downloaded event can be monitored
        return event != null && event.isDownloaded();
    }

    /**
     * Only a history row with "notified" set counts. "entered" or "exited" alone do not.
     */
    private boolean regionHasTriggered(Region region) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = beaconsDatabase.getReadableDatabase();

            cursor = SQLiteInstrumentation.query((SQLiteDatabase) db, "history", null, "region=? AND notified IS NOT NULL", new String[]{region.getIdentifier()}, null, null, null, null);

            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Delete beacon history that is no longer bound to a downloaded event.  If no
     * event is downloaded, all history is deleted.
     */
    void clearUnboundHistories() {
        String[] oids = getDownloadedEventOids();

        SQLiteDatabase db = beaconsDatabase.getWritableDatabase();

        // if there are no event oids, delete ALL history.
        if (oids.length == 0) {
            // A where clause of "1" matches every row.
            SQLiteInstrumentation.delete((SQLiteDatabase) db, "history", "1", null);
        }
        // otherwise, delete from the set of unknown events.
        else {
            String clause = getDeleteWhereClause(oids.length);
            SQLiteInstrumentation.delete((SQLiteDatabase) db, "history", clause, oids);
        }
    }

    /**
     * The number of placeholders must equal the length of the argument array passed with the
     * clause. For 0 the result is empty, so the no-oid case has to be handled by the caller, as
     * clearUnboundHistories does.
     */
    String getDeleteWhereClause(int numberOids) {
        // builds "event_oid not in (?,?,...)" with one placeholder per oid, or an empty clause.
        StringBuilder where = new StringBuilder();
        if (numberOids > 0) {
            where.append("event_oid not in (");
        }
        // For 3, the builder holds "event_oid not in (?,?,?,)" before the trailing comma is
        // dropped, and the result is "event_oid not in (?,?,?)".
        for (int x = 0; x < numberOids; x++) {
            where.append("?,");
        }

        // close it off
        if (numberOids > 0) {
            where.append(")");
        }

        // drop the trailing comma
        return where.toString().replace(",)", ")");
    }

    String[] getDownloadedEventOids() {
        List<String> oids = new ArrayList<>();

        DatabaseQueryHelper helper = new DatabaseQueryHelper();
        Cursor cursor = null;
        try {
            // is_downloaded is matched against both "t" and "1", covering either stored form of
            // true.
            cursor = helper.query(DBContext.DBContextType.APP, "events", new String[]{"oid"}, "is_downloaded in (?, ?)", new String[]{"t", "1"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    oids.add(cursor.getString(cursor.getColumnIndex("oid")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return oids.toArray(new String[oids.size()]);
    }

    /**
     * Program the regions maintained in our beacon_triggers table whose trigger window contains
     * the current time.
     * <p/>
     * Beacon triggers are skipped when:
     * <ul>
     * <li>the app is backgrounded and the trigger does not notify always.</li>
     * <li>the current time is outside the trigger's start_at/end_at window.</li>
     * <li>the region has already triggered.</li>
     * </ul>
     * A reprogramming alarm is scheduled for the earliest upcoming start or end of a window.
     */
    private void programRegions() {
        if (event == null) return;

        if (isLowBattery) {
            CCLogger.warn(TAG, "programRegions", "skipping due to low battery conditions.");
            return;
        }

        SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();

        // sanity check
        if (db == null) return;

        // fetch all
        final Cursor cursor = db.query("beacon_triggers", new String[]{"rowid _id", "*"}, null, null, null, null, null);
        if (cursor == null) return;

        // One timestamp for the whole pass keeps every window check and the scheduling consistent
        // with each other.
        final long currentTime = System.currentTimeMillis();
        // only always-on triggers are programmed while backgrounded.
        final boolean isBackgrounded = !ApplicationDelegate.isForegrounded();
        // the scheduled sequence of trigger program events
        long scheduleTime = Long.MAX_VALUE;

        // Example: at 10:00, with one trigger open 09:00–11:00 and another starting at 10:30, the
        // alarm is set for 10:30. The pass at 10:30 programs both and sets the alarm for the
        // earlier of 11:00 and the second trigger's end.
        while (cursor.moveToNext()) {

            final String beaconTitle = cursor.getString(cursor.getColumnIndex("name"));
            final String notifyWhen = cursor.getString(cursor.getColumnIndex("notify_when"));

            // skip if not  always-on
            if (isBackgrounded && !"always".equals(notifyWhen)) {
                // Triggers skipped here add nothing to the alarm time.
                CCLogger.log(TAG, "skipping " + beaconTitle + " while backgrounded");
                continue;
            }

            String startAt = cursor.getString(cursor.getColumnIndex("start_at"));
            String endAt = cursor.getString(cursor.getColumnIndex("end_at"));

            // skip if not in window
            if (!SyncDateHelper.isTimeWithinWindow(currentTime, startAt, endAt, TimeZone.getTimeZone(event.getTimeZone()))) {
                CCLogger.log(TAG, "skipping " + beaconTitle + ", starts " + startAt + ", ends " + endAt);

                Date startDate = SyncDateHelper.getDate(startAt, TimeZone.getTimeZone(event.getTimeZone()));
                // A start that cannot be parsed counts as 0 and never schedules anything. Only a
                // start still in the future moves the alarm.
                long startsAt = startDate != null ? startDate.getTime() : 0;

                if (startsAt > currentTime) {
                    scheduleTime = Math.min(startsAt, scheduleTime);
                }

                continue;
            }

            // update schedule
            long endsAtUtc = SyncDateHelper.getDate(endAt, TimeZone.getTimeZone(event.getTimeZone())).getTime();
            // set the schedule
            scheduleTime = Math.min(endsAtUtc, scheduleTime);

            // get region, and skip if already triggered
            String oid = cursor.getString(cursor.getColumnIndex("oid"));
            String beaconIdUUID = cursor.getString(cursor.getColumnIndex("beacon_id_uuid"));

            Integer beaconIdMajor = cursor.getInt(cursor.getColumnIndex("beacon_id_major"));
            Integer beaconIdMinor = cursor.getInt(cursor.getColumnIndex("beacon_id_minor"));

            // The region identifier is the trigger oid. It keys the history rows, the proximity
            // filters and the trigger lookup in onRegionProximityReached.
            Region region = new Region(oid, beaconIdUUID, beaconIdMajor, beaconIdMinor);

            // The end of this trigger's window has already been counted toward the alarm, even
            // when the region is skipped here.
            if (regionHasTriggered(region)) {
                CCLogger.log(TAG, "skipping " + beaconTitle + " because it has been triggered. ");
                continue;
            }


            // finally program the region on the manager
            CCLogger.log(TAG, "start monitoring " + beaconTitle + " from " + startAt + " to " + endAt + ": " + region);
            try {
                beaconManager.startMonitoring(region);
                // Added only after startMonitoring succeeds, so clearRegions stops only regions
                // the manager accepted.
                monitoredRegions.add(region);
            } catch (RemoteException e) {
                CCLogger.error(TAG, "error programming " + beaconTitle + ": " + region + ": " + e.getMessage());
            }

        }
        cursor.close();

        // set an alarm to reprogram the regions at the next start or end of a trigger window.
        if (scheduleTime < Long.MAX_VALUE) {
            // Reached only when some window starts or ends in the future. Long.MAX_VALUE means
            // there is no such boundary and no alarm is set.
            CCLogger.log(TAG, "scheduling reprogramming for " + DateFormat.getDateTimeInstance().format(scheduleTime));
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);


            Intent replay = new Intent(this, BeaconMonitoringService.class);
            replay.putExtra("reason", "scheduled");
            replay.putExtra("com.pelnenix.activeEvent", (Parcelable) event);

            // Request code 0 and an intent for this same service give the same PendingIntent on
            // every call. FLAG_UPDATE_CURRENT refreshes its extras, and set() replaces any alarm
            // already pending for it, so at most one reprogramming alarm exists at a time.
            PendingIntent pIntent = PendingIntent.getService(this, 0, replay, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // The alarm starts the service again through onStartCommand, which reconnects the
            // manager and reprograms from scratch. set() is inexact, so the system may deliver it
            // somewhat late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pIntent);
        }
    }

    /**
     * Notifies the user of the proximity event to a Region, logs it for analytics,
     * marks the region as notified and stops monitoring it.
     *
     * @return true if the trigger for the region was found and handled.
     */
    boolean onRegionProximityReached(Region region) {
        CCLogger.log(TAG, "onRegionProximityReached", region.toString());

        Cursor cursor = null;
        try {
            SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.query("beacon_triggers", new String[]{"rowid _id", "*"}, "oid=?", new String[]{region.getIdentifier()}, null, null, null);
            if (cursor == null) return false;

            if (cursor.getCount() == 0) {
                CCLogger.error(TAG, "onRegionProximityReached", "no region " + region.getIdentifier() + " in beacon_triggers");
                return false;
            }

            // read the selected beacon
            cursor.moveToNext();

            // The trigger's pk becomes the notification id under a shared tag. A later
            // notification for the same trigger therefore replaces only that trigger's earlier
            // one.
            int rowId = cursor.getInt(cursor.getColumnIndex("pk"));

            // parse the URI, currently our only notification mechanism
            String strUrl = cursor.getString(cursor.getColumnIndex("url"));
            Uri uri = Uri.parse(strUrl);

            // log the beacon triggering
            logBeaconEvent(cursor, uri);


            // web urls, detail pages and plain messages each get their own notification.
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                notifyWeb(uri, rowId);
            } else if ("nx".equals(uri.getScheme()) && "detail".equals(uri.getAuthority())) {
                this.notifyDetail(uri, rowId);
            } else if ("nx".equals(uri.getScheme()) && "beaconNotification".equals(uri.getAuthority())) {
                this.notifyMessage(uri, rowId);
            }

            // Any scheme other than the three above posts nothing. The region is still marked
            // notified and the method still returns true.
            markRegion(region, "notified");

            // stop monitoring the region, it has been notified.
            try {
                // The region stays in monitoredRegions, so clearRegions stops it again later.
                beaconManager.stopMonitoring(region);
            } catch (RemoteException ex) {
                CCLogger.error(TAG, "failed to stop monitoring region=" + region);
            }

        } catch (DatabaseException ex) {
            CCLogger.error(TAG, "error handling " + region + ": " + ex.getMessage());

            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Records the current time in the given column ("entered", "exited" or "notified") of the
     * region's history row. Requires event to be set, because its oid is stored with the row.
     */
    void markRegion(Region region, String timeColumn) {

        ContentValues values = new ContentValues();
        values.put("region", region.getIdentifier());
        values.put("event_oid", event.getOid());
        values.put(timeColumn, System.currentTimeMillis());

        long result = SQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase) beaconsDatabase.getWritableDatabase(), "history", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // When the insert is refused (-1), the existing row for the region is updated instead.
        // Only region, event_oid and this one column are written, so the other time columns keep
        // their earlier values.
        if (result == -1) {
            SQLiteInstrumentation.update((SQLiteDatabase) beaconsDatabase.getWritableDatabase(), "history", values, "region=?", new String[]{region.getIdentifier()});
        }

        // notify data observers of the change
        BeaconHistoryTable.notifyChanged(this);
    }

    void logBeaconEvent(Cursor cursor, Uri uri) {
        if (event == null)  return;

        String oid = cursor.getString(cursor.getColumnIndex("oid"));
        String type = BeaconTrigger.Type.typeForUri(uri).getValue();

        logBeaconEvent(oid, type, event);
    }

    void logBeaconEvent(String oid, String type, Event event) {
        TrackedParameterMap params = new TrackedParameterMap();
        params.put(TrackedParameterType.TYPE, type);
        params.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
        AnalyticsEngine.sendIntent(6, TrackedActionType.EVENT_BEACON_TRIGGERED, params, event);
    }

    /**
     * Notification of a beacon proximity event that opens the trigger's web url.
     */
    void notifyWeb(Uri uri, int notificationId) {
        NotificationCompat.Builder receiver = NotificationHelper.buildNotification(event, this);

        // show the url in bold
        SpannableString spannableString = new SpannableString(uri.toString());

        receiver.setSmallIcon(R.drawable.beacon_notification);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, uri.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        receiver.setContentText(spannableString);
        receiver.setTicker("Tap for more info.");
        receiver.setSubText("Tap for more info.");
        receiver.setAutoCancel(true);
        receiver.setContentIntent(
                PendingIntent.getActivity(this, 0,
                        new Intent(Intent.ACTION_VIEW).setData(uri), PendingIntent.FLAG_IMMUTABLE
                )
        );

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify("com.pelnenix.beacon.notification", notificationId, receiver.build());
    }

    /**
     * Standard notification of a beacon proximity event that opens a navigation page in the application.
     */
    void notifyDetail(Uri triggerUri, int notificationId) {

        String itemClassName = triggerUri.getQueryParameter("tableName");
        String oid = triggerUri.getQueryParameter("oid");

        Class<? extends SyncObject> itemClass = (Class<? extends SyncObject>) EntityMetadata.modelClassForTableName(itemClassName);
        SyncObject item = SyncObject.findFirstByOid(itemClass, oid);
        if (item == null) {
            CCLogger.error(TAG, "cannot find " + itemClassName + ":" + oid);
            return;
        }

        // Organizations keep their title in organization_name; other tables keep it in name.
        String name = item.getAsString("organizations".equals(itemClassName)
                ? "organization_name"
                : "name");

        Uri navigationUri = null;
        if (event != null) {
            // Without an event, the navigation URI stays null.
            navigationUri = GlobalNavigationReceiver.generateGlobalNavigationUri(triggerUri, event.getOid());
        }

        String checkout;
        if ("organizations".equals(itemClassName)) {
            checkout = "Check us out!";
        } else if ("activities".equals(itemClassName)) {
            checkout = getString(R.string.beacon_here_visit_page);
        } else {
            checkout = getString(R.string.beacon_tap_to_view_page);
        }

        NotificationCompat.Builder receiver = NotificationHelper.buildNotification(event, this);
        receiver.setSmallIcon(R.drawable.beacon_notification);
        receiver.setTicker(checkout);
        receiver.setSubText(checkout);
        SpannableString spannableString = new SpannableString(name);
        // The span has length 0 when the name is null.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, name == null ? 0 : name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        receiver.setContentText(spannableString);
        receiver.setAutoCancel(true);
        receiver.setContentIntent(
                PendingIntent.getBroadcast(this, 0,
                        new Intent(Intent.ACTION_VIEW, navigationUri, this, GlobalNavigationReceiver.class), PendingIntent.FLAG_IMMUTABLE
                )
        );

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify("com.pelnenix.beacon.notification", notificationId, receiver.build());
    }

    /**
     * Notification of a beacon proximity event that shows the trigger's message.
     */
    void notifyMessage(Uri uri, int id) {
        NotificationCompat.Builder receiver = NotificationHelper.buildNotification(event, this);

        receiver.setSmallIcon(R.drawable.beacon_notification);
        receiver.setTicker(uri.getQueryParameter("message"));
        receiver.setContentText(uri.getQueryParameter("message"));
        NotificationHelper.buildBigNotification(event, receiver, uri.getQueryParameter("message"), null);
        receiver.setAutoCancel(true);
        receiver.setContentIntent(
                PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)
        );

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify("com.pelnenix.beacon.notification", id, receiver.build());
    }

    /**
     * Class to help monitor Regions for proximity events.  Regions are added while they need
     * to be ranged for proximity, and removed once they have triggered or been exited.
     */
    class ProximityMonitor {
        // how long to scan for proximity events
        private final long SCAN_DURATION = TimeUnit.SECONDS.toMillis(9L);
        // how long to wait in between scans
        private final long WAIT_PERIOD = TimeUnit.SECONDS.toMillis(9L);
        // how long to scan for proximity events in background
        private final long SCAN_DURATION_BACKGROUND = TimeUnit.SECONDS.toMillis(4L);
        // how long to wait in background
        private final long WAIT_PERIOD_BACKGROUND = TimeUnit.SECONDS.toMillis(26L);

        // handler to reschedule
        private Handler handler = new Handler();

        /**
         * Starts paused so that the first start() begins the cycle. While a cycle runs, start()
         * returns at once, so only one chain of handler callbacks exists.
         */
        boolean isPaused = true;

        private BeaconManager.RangingListener listener;

        private final List<Region> activeRegions = new ArrayList<>();
        private final Map<String, Utils.Proximity> proximityFilters = new HashMap<>();

        /**
         * Created once and reused for every region.
         */
        protected BeaconManager.RangingListener getListener() {
            if (listener != null) return listener;

            listener = new BeaconManager.RangingListener() {
                @Override
                public void onBeaconsDiscovered(Region region, List<Beacon> list) {
                    if (list == null || region == null) return;

                    CCLogger.log(TAG, String.format("onBeaconsDiscovered: encountered %s beacons while ranging for %s beacons.", list.size(), activeRegions.size()));

                    // validate the region config.  if none exist, remove the region from tracking and return
                    Utils.Proximity validProximity = proximityFilters.get(region.getIdentifier());
                    // There is no filter when the region was removed, or when its proximity could
                    // not be loaded in addRegion. Either way, ranging for it stops here.
                    if (validProximity == null) {
                        removeRegion(region);
                        return;
                    }

                    // check for proximities within ranges.
                    for (Beacon b : list) {
                        Utils.Proximity beaconProximity = Utils.computeProximity(b);
                        CCLogger.verbose(TAG, "onBeaconsDiscovered: ", "beacon=" + b + " proximity=" + beaconProximity);
                        // stop at the first beacon of unknown proximity
                        if (Utils.Proximity.UNKNOWN == beaconProximity) {
                            // Checking this batch ends at the first beacon whose proximity is
                            // unknown. Beacons listed after it wait for the next ranging callback.
                            break;
                        }

                        // if we are in range, we can trigger the region, and no longer watch for proximity.
                        if (proximityInsideRange(validProximity, beaconProximity)) {
                            // When the trigger could not be handled, the region stays in ranging,
                            // so a later batch retries it.
                            if (onRegionProximityReached(region)) {
                                removeRegion(region);
                            }

                            break;
                        }
                    }
                }
            };

            return listener;
        }

        /**
         * Throws when the trigger's proximity is UNKNOWN. Returns true if any beacon in the list
         * is close enough; an empty list gives false.
         */
        public boolean proximityInsideRange(Region region, List<Beacon> beacons) throws BeaconMonitorException {
            Utils.Proximity regionProximity = getProximityForRegion(region);
            if (regionProximity == Utils.Proximity.UNKNOWN) {
                throw new BeaconMonitorException("region format undefined. region=" + region);
            }
            for (Beacon b : beacons) {
                if (proximityInsideRange(
                        regionProximity,
                        Utils.computeProximity(b)))
                    return true;
            }

            return false;
        }

        /**
         * Throws when the database is missing or closed, or when no trigger has the region's
         * identifier. An IllegalArgumentException while reading is rethrown wrapped. An
         * unrecognised proximity string returns UNKNOWN without throwing.
         */
        Utils.Proximity getProximityForRegion(Region region) throws BeaconMonitorException {
            SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
            if (db == null || !db.isOpen()) {
                throw new BeaconMonitorException("db null generating proximity for region");
            }

            Cursor cursor = null;
            try {
                cursor = db.query("beacon_triggers", new String[]{"proximity"}, "oid = ?", new String[]{region.getIdentifier()}, null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    throw new BeaconMonitorException("trigger unknown for region=" + region);
                }

                cursor.moveToFirst();
                return rawProximityToBeaconProximity(cursor.getString(cursor.getColumnIndex("proximity")));
            } catch (IllegalArgumentException ex) {
                CCLogger.error(TAG, "getProximityForRegion", "failed to turn db entry into Proximity.", ex);
                throw new BeaconMonitorException("failed to bind trigger to proximity", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * True when the beacon (second argument) is at least as close as the target (first). With
         * a NEAR target (2), an IMMEDIATE beacon (3) passes and a FAR beacon (1) does not. An
         * UNKNOWN beacon (0) never meets a known target.
         */
        boolean proximityInsideRange(Utils.Proximity proximity1, Utils.Proximity proximity2) {
            // if we are at or beyond the current target, we can trigger the region.
            return valueForProximity(proximity1) <= valueForProximity(proximity2);
        }

        /**
         * Ranks proximity so that closer is larger: IMMEDIATE 3, NEAR 2, FAR 1, and UNKNOWN or
         * anything else 0.
         */
        private int valueForProximity(Utils.Proximity proximity1) {
            switch (proximity1) {
                case IMMEDIATE:
                    return 3;
                case NEAR:
                    return 2;
                case FAR:
                    return 1;
                default:
                    return 0;
            }
        }

        /**
         * The stored words sit one step closer than the SDK names: "near" requires IMMEDIATE,
         * "moderate" requires NEAR and "far" requires FAR. Any other value, including null, gives
         * UNKNOWN, and proximityInsideRange(Region, List) rejects UNKNOWN with an exception.
         */
        Utils.Proximity rawProximityToBeaconProximity(String r) {
            if (r == null) return Utils.Proximity.UNKNOWN;

            if ("near".equals(r)) return Utils.Proximity.IMMEDIATE;
            if ("moderate".equals(r)) return Utils.Proximity.NEAR;
            if ("far".equals(r)) return Utils.Proximity.FAR;

            return Utils.Proximity.UNKNOWN;
        }

        private void startRanging(Region region) {
            // The same cached listener is installed for every region. One callback therefore
            // serves all ranged regions and tells them apart by identifier.
            beaconManager.setRangingListener(getListener());
            try {
                beaconManager.startRanging(region);
            } catch (RemoteException e) {
                CCLogger.error(TAG, "startRanging", "encountered exception while attempting to range", e);
            }
        }

        private void stopRanging(Region region) {
            try {
                if (region != null) {
                    beaconManager.stopRanging(region);
                }
            } catch (RemoteException e) {
                CCLogger.error(TAG, "stopRanging", "encountered exception while attempting to range", e);
            }
        }


        /**
         * The region is added even when its proximity cannot be loaded. The ranging listener then
         * drops it on its first callback, because it has no filter.
         */
        public ProximityMonitor addRegion(Region region) {
            activeRegions.add(region);
            try {
                this.proximityFilters.put(region.getIdentifier(), getProximityForRegion(region));
            } catch (BeaconMonitorException ex) {
                CCLogger.error(TAG, "addRegion", "failed to convert proximity to region. region=" + region);
            }
            return this;
        }

        /**
         * Ranging for the region stops at once, even in the middle of a scan phase.
         */
        public void removeRegion(Region region) {
            activeRegions.remove(region);
            this.proximityFilters.remove(region.getIdentifier());

            stopRanging(region);
        }

        /**
         * Has no effect when there is nothing to range or a cycle is already running.
         */
        private void start() {
            if (activeRegions.isEmpty() || !isPaused) return;

            isPaused = false;
            rangeForDuration();
        }

        private long getScanDuration() {
            return ApplicationDelegate.isForegrounded() ? SCAN_DURATION : SCAN_DURATION_BACKGROUND;
        }

        private long getWaitPeriod() {
            return ApplicationDelegate.isForegrounded() ? WAIT_PERIOD : WAIT_PERIOD_BACKGROUND;
        }

        /**
         * Alternates scanning and waiting. In the foreground this is 9 s on and 9 s off. In the
         * background it is 4 s on and 26 s off, so a region is ranged about 4 of every 30 seconds.
         * The durations are read at each phase, so a switch between foreground and background
         * takes effect at the next phase.
         */
        private void rangeForDuration() {
            if (isPaused) return;

            // pause when there is nothing left to range
            if (activeRegions.isEmpty()) {
                // This is the only place the chain ends. The next addRegion followed by start()
                // resumes it.
                isPaused = true;
                CCLogger.verbose(TAG, "rangeForDuration", "Ranging Paused.  No more regions to range.");
                return;
            }

            // get the duration
            long duration = getScanDuration();

            CCLogger.log(TAG, String.format("Ranging Started.  scheduling stop after %s millis.  activeRegions=%s", duration, activeRegions.size()));

            // start ranging regions.
            for (Region region : activeRegions) {
                startRanging(region);
            }

            // The handler uses the looper of the thread that created this monitor, so both phases
            // run on that thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pauseRanging();
                }
            }, duration);
        }

        private void pauseRanging() {
            long duration = getWaitPeriod();
            CCLogger.log(TAG, String.format("Ranging Finished.  scheduling restart after %s millis.  activeRegions=%s", duration, activeRegions.size()));

            // stop ranging regions.
            for (Region region : activeRegions) {
                stopRanging(region);
            }

            // pauseRanging always schedules another scan. The empty check in rangeForDuration
            // decides whether the loop goes on.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rangeForDuration();
                }
            }, duration);
        }
    }

    /**
     * Exception thrown when we encounter issues converting a beacon trigger
     * to a {@link com.estimote.sdk.Utils.Proximity}
     */
    class BeaconMonitorException extends Exception {
        public BeaconMonitorException(String message) {
            super(message);
        }

        public BeaconMonitorException(String messge, Throwable throwable) {
            super(messge, throwable);
        }
    }

    public static boolean enabledForEvent(Context context, Event event) {
        // With permission granted and the time outside the event window plus one day, this logs
        // the dates and refuses. The check below repeats the window test for the remaining cases.
        if (hasLocationPermissions() && event != null && !event.isTimeWithinEventWindow(System.currentTimeMillis(), TimeUnit.DAYS.toMillis(1L))) {
            CCLogger.verbose(TAG, "enabledForEvent: ", String.format("event start_date=%s long=%s end_date=%s long=%s currentTime=%s", event.getStartDateUtc(), event.getStartDateUtc().getTime(), event.getEndDateUtc(), event.getEndDateUtc().getTime(), System.currentTimeMillis()));
            return false;
        }

        // requires bluetooth LE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return false;

        // do nothing if there is no event, or the event is not capable.
        // ONLY do so within a day around the event window so that all the features consistently shut off.
        if (event == null || !event.featureEnabled(Event.Feature.BEACON_TRIGGERS) || !event.isTimeWithinEventWindow(System.currentTimeMillis(), TimeUnit.DAYS.toMillis(1L)))
            return false;

        return true;
    }
}
