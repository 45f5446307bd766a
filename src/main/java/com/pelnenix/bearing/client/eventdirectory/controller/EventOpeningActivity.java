/*
 * Opens an event that is already stored locally, identified by the oid passed in the intent.
 * onCreate loads the Event and registers its notifications the first time it is opened. The first
 * onResume starts an AsyncTask that migrates the event's syncable repositories. On success,
 * launchEvent opens SplashController and finishes; out-of-space and general errors show dialogs
 * whose OK leaves the activity. A result that arrives while the activity is paused is kept in
 * pendingMigrationStatus and applied on the next onResume.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.CheckAccessTokenExpiry;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.util.AndroidUtility;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.newrelic.agent.android.NewRelic;

public class EventOpeningActivity extends BaseGameActivity implements IScreenLockable{

    String eventOid;
    String eventName;
    String eventSecret;
    Event event;
    /**
     * True between onPause and the next onResume; it decides whether a migration result is applied
     * now or kept for later.
     */
    boolean onPauseCalled;

    /**
     * Non-null once the migration has been started, so later resumes do not start it again.
     */
    AsyncTask migrationTask;
    /**
     * Holds a result that finished while the activity was paused, until the next onResume consumes
     * it.
     */
    EventDatabaseMigrationUtility.MigrationStatus pendingMigrationStatus;

    /**
     * The keys must match those read in onCreate.
     */
    public static Intent buildEventOpeningIntent(Context context, String eventOid, String eventName, String eventSecret){
        Intent i = new Intent(context, EventOpeningActivity.class);
        i.putExtra("eventOid", eventOid);
        i.putExtra("eventName", eventName);
        i.putExtra("eventSecret", eventSecret);
        return i;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateLockState();
        setContentView(R.layout.event_opening_layout);
        eventOid = getIntent().getStringExtra("eventOid");
        eventName = getIntent().getStringExtra("eventName");
        eventSecret = getIntent().getStringExtra("eventSecret");
        event = Event.findFirstByOid(Event.class, eventOid);

        // The opened flag makes notification registration happen only on the first open of each
        // event.
        if(!PreferencesHelper.hasEventOpenedBefore(eventOid)){
            PreferencesHelper.setHasEventOpenedBefore(eventOid, true);
            NotificationSyncHelper.registerForEventNotifications(eventOid);
        }



        // set event name placeholder in loading string
        TextView progressHintTextView = findViewById(R.id.downloading_progress_hint);
        progressHintTextView.setText(getString(R.string.event_loading_opening_help_text, eventName));

        showSpinner();
    }

    private void showSpinner() {
        if (!ApplicationDelegate.isCustomApp()) {
            findViewById(R.id.progress_spinner).setVisibility(View.GONE);
            findViewById(R.id.attendee_hub_progress_spinner).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtility.dismissKeyboard(this);
        onPauseCalled = false;


        // The status is copied and the field cleared before it is handled, so a later resume
        // cannot apply the same result twice.
        if (pendingMigrationStatus != null) {
            EventDatabaseMigrationUtility.MigrationStatus status = pendingMigrationStatus;
            pendingMigrationStatus = null;
            openEventWithMigrationResult(status);
        } else if(migrationTask == null)
            executeEventMigrationTask();
    }


    /**
     * doInBackground migrates off the main thread; onPostExecute then runs on the main thread,
     * where it can read onPauseCalled and touch the UI.
     */
    public void executeEventMigrationTask() {
        migrationTask = new AsyncTask<Void, Void, EventDatabaseMigrationUtility.MigrationStatus>() {
            @Override
            protected EventDatabaseMigrationUtility.MigrationStatus doInBackground(Void... voids) {
                return EventDatabaseMigrationUtility.migrateSyncableRepositoriesForEvent(eventOid);
            }

            @Override
            protected void onPostExecute(EventDatabaseMigrationUtility.MigrationStatus status) {
                // Only act on the result while the activity has not been paused; otherwise keep it for resume.
                if (!onPauseCalled) {
                    openEventWithMigrationResult(status);
                } else {
                    pendingMigrationStatus = status;
                }

            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseCalled = true;
    }

    /**
     * SUCCESS launches the event and the two error statuses show their dialogs; any other value
     * falls through without action.
     */
    protected void openEventWithMigrationResult(EventDatabaseMigrationUtility.MigrationStatus status) {

        switch (status) {
            case SUCCESS:
                launchEvent();
                break;
            case OUT_OF_SPACE_ERROR:
                showOutOfSpaceError();
                break;
            case GENERAL_ERROR:
                showGeneralMigrationError();
                break;
        }
    }


    private void launchEvent() {
        // The monitoring attribute is set only for a non-empty oid.
        if(!TextUtils.isEmpty(eventOid)) {
            NewRelic.setAttribute(TrackedParameterType.EVENT_OID.toString(), eventOid);
        }
        Event.setSelectedEvent(event);
        PreferencesHelper.setCurrentBannerIndexForEvent(eventOid, 0);
        Intent eventIntent = new Intent(EventOpeningActivity.this, SplashController.class);
        eventIntent.putExtra("com.pelnenix.activeEvent", event);
        startActivity(eventIntent);
        AuthenticationHelper.checkUserAccess(this);
        CheckAccessTokenExpiry.checkWhileOnline();
        // Finishing means back from the splash screen does not return to this loading screen.
        finish();
    }

    /**
     * OK calls onBackPressed, which leaves this screen without opening the event.
     */
    private void showOutOfSpaceError() {

        AlertDialogFragment.DialogOnClickListener dialogListener = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                onBackPressed();
            }
        };

        AlertDialogFragment.buildAndShowDialog(
                R.string.event_download_failed_to_open_event_dialog_title,
                R.string.event_database_migration_out_of_space_error_message,
                R.string.universal_ok,
                EventOpeningActivity.this,
                dialogListener);
    }

    /**
     * Same as the out-of-space dialog but with the general open-failure message.
     */
    private void showGeneralMigrationError() {

        AlertDialogFragment.DialogOnClickListener dialogListener = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                onBackPressed();
            }
        };

        AlertDialogFragment.buildAndShowDialog(
                R.string.event_download_failed_to_open_event_dialog_title,
                R.string.directory_event_open_failed_message,
                R.string.universal_ok,
                EventOpeningActivity.this,
                dialogListener);
    }

    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }
}
