/*
 * Shows download progress for one event while a bound background service downloads it. onCreate
 * reads the extras that buildEventDownloadingIntent packs. onStart binds the service through a
 * Messenger and registers a local DownloadReceiver. After a 300 ms delay, a pool thread waits on
 * countDownLatch until onServiceConnected releases it, then sends the download request. Receiver
 * callbacks update the event name, open SplashController on completion, or show an error dialog.
 * Back and cancel send a cancel message to the service before leaving, and onStop removes the
 * pending request, unbinds and unregisters.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.accounts.NetworkErrorException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCDirectoryActionFact;
import com.pelnenix.bearing.analytics.facts.CCDirectoryActionItem;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.CheckAccessTokenExpiry;
import com.pelnenix.bearing.client.eventdirectory.event.download.DownloadReceiver;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventdirectory.view.DownloadProgressBar;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.AndroidUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.view.util.ProgressUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * The Activity that displays download progress information for an event.  This Activity listens for
 * service messages from the {@link com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService}.
 */

public class EventDownloadingActivity extends BaseGameActivity implements DownloadReceiver.DownloadReceiverDelegate, IScreenLockable, ManagedPermissionActivity {

    /**
     * Log tag, used when a cancel happens before any LightWeightEvent is known.
     */
    static final String TAG = EventDownloadingActivity.class.getSimpleName();

    /**
     * Taken from the launching intent and forwarded unchanged in the download request sent to the
     * service.
     */
    String directoryInfoUrl;

    private DownloadReceiver broadcastReceiver;

    //messenger to send messages to download service
    Messenger eventDownloadService;

    /**
     * Set only in onServiceConnected, so unbindEventDownloadService calls unbindService only after
     * a connection has actually been reported.
     */
    boolean eventDownloadServiceBound;

    /**
     * Read from intent extras in onCreate; lightWeightEvent is replaced with data parsed from the
     * service once the download starts.
     */
    private String eventOid;
    private LightWeightEvent lightWeightEvent;
    private boolean initiatedFromEmail;
    private TrackedParameterContext metricContext;

    private PermissionManager permissionManager;

    //connection to communicate with the download service
    ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs on the main thread once binding succeeds; counting down the latch releases the
        // background task that is waiting to send the request.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            eventDownloadService = new Messenger(binder);
            eventDownloadServiceBound = true;
            countDownLatch.countDown();

        }

        // Clearing the messenger makes sendMessageToEventDownloadService and cancelDownload skip
        // sending; the latch is not reset here.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            eventDownloadService = null;
            eventDownloadServiceBound = false;
        }
    };
    /**
     * Count of one, so a single connection releases every waiter; unbindEventDownloadService swaps
     * in a fresh latch so the next onStart waits for a new connection.
     */
    CountDownLatch countDownLatch = new CountDownLatch(1);
    /**
     * Holds the delayed request posted in onStart so onStop can remove it if the activity stops
     * within the 300 ms.
     */
    private final Handler downloadRequestHandler = new Handler();

    /**
     * Convenience overload that passes false for the email/notification flag.
     */
    public static Intent buildEventDownloadingIntent(Context context, String eventOid, String directoryInfoUrl,
                                                     LightWeightEvent lightWeightEvent, TrackedParameterContext metricContext) {
        return buildEventDownloadingIntent(context, eventOid, directoryInfoUrl, lightWeightEvent, false, metricContext);
    }


    /**
     * The extra keys must match those read in onCreate; the boolean is stored under
     * "initiatedFromEmail" and the metric context is read back through getSerializableExtra.
     */
    public static Intent buildEventDownloadingIntent(Context context, String eventOid, String directoryInfoUrl,
                                                     LightWeightEvent lightWeightEvent, boolean isNotificationId, TrackedParameterContext metricContext) {
        Intent i = new Intent(context, EventDownloadingActivity.class);
        i.putExtra("eventOid", eventOid);
        i.putExtra("directoryInfoUrl", directoryInfoUrl);
        i.putExtra("lightWeightEvent", lightWeightEvent);
        i.putExtra("initiatedFromEmail", isNotificationId);
        i.putExtra("metricContext", metricContext);
        return i;
    }


    /**
     * Missing extras come back as null, or false for the flag; the lock state is applied before
     * the layout is inflated.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateLockState();
        setContentView(R.layout.event_downloading_layout);

        permissionManager = new PermissionManager(this);

        eventOid = getIntent().getStringExtra("eventOid");
        directoryInfoUrl = getIntent().getStringExtra("directoryInfoUrl");
        lightWeightEvent = getIntent().getParcelableExtra("lightWeightEvent");
        initiatedFromEmail = getIntent().getBooleanExtra("initiatedFromEmail", false);
        metricContext = (TrackedParameterContext) getIntent().getSerializableExtra("metricContext");

        DownloadProgressBar progressBar = findViewById(R.id.downloading_progress_bar);
        // Gives the progress bar the event oid it belongs to.
        progressBar.setOid(eventOid);

        updateEventName();

        View cancelProgressButton = findViewById(R.id.cancel_download);
        // Routing the cancel button through onBackPressed makes it log the cancel metric and tell
        // the service to cancel, the same as the system back action.
        cancelProgressButton.setOnClickListener(view ->
            onBackPressed());

        showSpinner();
    }

    private void showSpinner() {
        // Outside custom-app builds, the default spinner is hidden and the attendee hub spinner is
        // shown instead.
        if (!ApplicationDelegate.isCustomApp()) {
            findViewById(R.id.progress_spinner).setVisibility(View.GONE);
            findViewById(R.id.attendee_hub_progress_spinner).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the name from lightWeightEvent when there is one; a null event or an empty name leaves
     * the hint blank rather than showing a template with no name.
     */
    private void updateEventName() {
        TextView progressHintTextView = findViewById(R.id.downloading_progress_hint);
        String eventName = lightWeightEvent != null ? lightWeightEvent.getName() : null;

        if (!TextUtils.isEmpty(eventName)) {
            String eventLoadingHelperText =  getString(R.string.event_loading_downloading_help_text, eventName);
            progressHintTextView.setText(eventLoadingHelperText);
        } else {
            progressHintTextView.setText("");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ProgressBar progressBar = findViewById(R.id.downloading_progress_bar);
        // Re-themes the bar on every resume; stylingProgressBar tolerates a missing view.
        stylingProgressBar(progressBar);
    }

    private void stylingProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            ProgressUtil.themeIndeterminateProgressBarWithAppTheme(progressBar);
            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.cc_light_grey)));
            progressBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_button_color)));
            progressBar.setProgressTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }

    //Start for event download service connection and register
    //for broadcasts from the event download service
    @Override
    protected void onStart() {
        super.onStart();
        AndroidUtility.dismissKeyboard(this);

        bindEventDownloadService();
        registerEventDownloadBroadcastReceiver();
        // Records a directory action fact for this event each time the activity starts.
        CCAnalyticsExtentions.trackFact(() -> new CCDirectoryActionFact(new CCDirectoryActionItem(null, "event", eventOid, null, null)));

        // After a 300 ms delay, wait for the service connection and request the download
        downloadRequestHandler.postDelayed(() ->
                new AsyncTask<String, Void, Void>(){

                    // Runs on a thread-pool thread because await blocks until the service
                    // connects; params[0] is the eventOid handed to executeOnExecutor.
                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            countDownLatch.await();
                            sendMessageToEventDownloadService(params[0], directoryInfoUrl);
                        } catch (InterruptedException e) {
                            // If the wait is interrupted, only a log entry is written and no
                            // download request is sent.
                            CCLogger.error("unable to communicate with download service", e);
                        }
                        return null;
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventOid), 300);

        // The offline check runs immediately and does not cancel the delayed request, which is
        // still posted.
        if (!NetworkAvailabilityCheck.isOnline()) {
            showDeviceOfflineDialog();
        }
    }

    //Disconnect from event download service and stop listening to broadcasts
    // from event download service.
    @Override
    protected void onStop() {
        super.onStop();
        // Removes the delayed request if it has not run yet, so no background task is started
        // after the service is unbound.
        downloadRequestHandler.removeCallbacksAndMessages(null);
        unbindEventDownloadService();
        unregisterEventDownloadBroadcastReceiver();
    }

    private void bindEventDownloadService() {
        // BIND_AUTO_CREATE creates the service if needed; the connection arrives asynchronously
        // through serviceConnection.
        bindService(new Intent(this, EventDownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindEventDownloadService() {
        if (eventDownloadServiceBound) {
            eventDownloadServiceBound = false;
            // A new unreleased latch makes the request sent after the next onStart wait for the
            // new connection, instead of passing straight through the old, already-released one.
            countDownLatch = new CountDownLatch(1);
            unbindService(serviceConnection);
        }
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * If a fragment with this tag already exists, only its listener is reattached, so no second
     * dialog is stacked. The dialog cannot be cancelled, so OK, which calls onBackPressed and
     * cancels the download, is the only way out.
     */
    private void showDeviceOfflineDialog() {

        AlertDialogFragment.DialogOnClickListener dialogListener = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment aDialog) {
                onBackPressed();
            }
        };
        AlertDialogFragment dialog = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("dialogTagDeviceOffline");
        if (dialog != null) {
            dialog.setDelegate(dialogListener);
        } else {
            dialog = AlertDialogFragment.newInstance();
            dialog.setArguments(
                getString(R.string.directory_offline_download_event_modal_header),
                getString(R.string.directory_offline_download_event_modal_message),
                getString(R.string.universal_ok));
            dialog.setDelegate(dialogListener);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialogTagDeviceOffline");
        }
    }

    /**
     * Same reuse-by-tag pattern as the offline dialog, with an empty title and the
     * download-failure message.
     */
    private void showDownloadErrorDialog() {

        AlertDialogFragment.DialogOnClickListener dialogListener = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment aDialog) {
                onBackPressed();
            }
        };
        AlertDialogFragment dialog = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("dialogTagDownloadFailed");
        if (dialog != null) {
            dialog.setDelegate(dialogListener);
        } else {
            dialog = AlertDialogFragment.newInstance();
            dialog.setArguments("", getString(R.string.directory_event_file_download_fail_message), getString(R.string.universal_ok));
            dialog.setDelegate(dialogListener);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialogTagDownloadFailed");
        }
    }

    private void registerEventDownloadBroadcastReceiver() {
        // Unregistering first means repeated onStart calls never leave two receivers listening.
        unregisterEventDownloadBroadcastReceiver();

        broadcastReceiver = new DownloadReceiver(this, "event");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, broadcastReceiver.getIntentFilter());
    }

    /**
     * When the JSON parses to an Event, its lightweight form replaces the one from the intent, so
     * the hint and the cancel metric use the downloaded data.
     */
    @Override
    public void onDownloadStart(JSONObject eventJson) {
        Event event = Event.fromJSON(eventJson);
        if (event != null) {
            lightWeightEvent = LightWeightEvent.fromEvent(event);
        }
        updateEventName();
    }

    @Override
    public void onDownloadUpdate(JSONObject eventJson, int percentComplete) {
    }

    /**
     * Notifies observers of the events URI, resets the banner index, marks the event opened and
     * registers its notifications. It then selects the event, unregisters the receiver so no
     * further callbacks arrive, opens SplashController with the event, and finishes.
     */
    @Override
    public void onDownloadComplete(JSONObject eventJson) {
        getContentResolver().notifyChange(AppContentProvider.getEventsUri(), null);
        Event event = Event.fromJSON(eventJson);
        PreferencesHelper.setCurrentBannerIndexForEvent(event.getOid(), 0);
        PreferencesHelper.setHasEventOpenedBefore(eventOid, true);
        NotificationSyncHelper.registerForEventNotifications(eventOid);

        Event.setSelectedEvent(event);
        Intent eventIntent = new Intent(this, SplashController.class);
        eventIntent.putExtra("com.pelnenix.activeEvent", event);
        unregisterEventDownloadBroadcastReceiver();
        startActivity(eventIntent);
        AuthenticationHelper.checkUserAccess(this);
        CheckAccessTokenExpiry.checkWhileOnline();
        finish();
    }

    /**
     * Resets the data centre first, then shows a NetworkErrorException as the offline dialog and
     * any other failure as the generic download-failure dialog.
     */
    @Override
    public void onDownloadError(Exception exception) {
        // make sure host provider returns to default in case of error
        HostProviderManager.resetDataCenterToDefault();
        if (exception instanceof NetworkErrorException) {
            showDeviceOfflineDialog();
        } else {
            showDownloadErrorDialog();
        }
    }

    /**
     * The null check and the reset to null let onStop, finish, registration and completion all
     * call this without double-unregistering.
     */
    private void unregisterEventDownloadBroadcastReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }


    /**
     * Sends a local DownloadError broadcast carrying the event oid; it is used when the request
     * message cannot be delivered to the service.
     */
    final void sendEventPrepareFailedBroadcast(String eventOid) {
        Intent intent = new Intent("com.pelnenix.event.DownloadError");
        intent.putExtra("EventDownloadService.Extra.EventOid", eventOid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Builds a user-initiated request of task type 3 and sends it as message what=3 with the
     * request as its obj. If no messenger is connected, nothing is sent; if delivery throws
     * RemoteException, the failure broadcast is sent instead.
     */
    protected void sendMessageToEventDownloadService(String eventId, String directoryInfoUrl) {

        if (eventDownloadService != null) {
            EventDownloadRequest request = new EventDownloadRequest.Builder().
                    taskType(3).
                    isUserInitiated(true).
                    directoryInfoUrl(directoryInfoUrl).
                    eventOid(eventId).
                    build();
            Message msg = Message.obtain(null, 3, request);
            try {
                eventDownloadService.send(msg);
            } catch (RemoteException e) {
                sendEventPrepareFailedBroadcast(eventId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancellation runs before super, because the superclass back handling may finish the
        // activity.
        cancelDownload();
        super.onBackPressed();
    }

    /**
     * The cancel metric is logged even when lightWeightEvent is null, with a warning. The service
     * is then sent message what=7 carrying the event oid, and the data centre is reset whether or
     * not that send succeeds.
     */
    private void cancelDownload() {
        if(lightWeightEvent == null) {
            CCLogger.warn(TAG, "Cancelling download without LightWeightEvent present");
        }
        AnalyticsEngine.logEventDirectoryMetrics(metricContext, TrackedActionType.EVENT_DIRECTORY_ACTION, lightWeightEvent, TrackedParameterValue.EVENT_ACTION_CANCEL);

        if (eventDownloadService != null) {
            Message cancelDownload = Message.obtain(null, 7, eventOid);
            try {
                eventDownloadService.send(cancelDownload);
            } catch (RemoteException | NullPointerException e) {
                //We absorb this exception as our basic/best case handling of this exception is to exit the activity which happens regardless
            }
        }
        HostProviderManager.resetDataCenterToDefault();
    }

    @Override
    public void finish() {
        // Unregistering here stops receiver callbacks on a finishing activity even before onStop
        // runs.
        unregisterEventDownloadBroadcastReceiver();
        super.finish();
    }
}
