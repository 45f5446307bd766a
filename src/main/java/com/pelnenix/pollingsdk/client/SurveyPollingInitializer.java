/*
 * Keeps the polling SDK running for one event at a time through a single shared instance.
 * Initializing stops any running SDK, records the event oid, starts the SDK with a
 * DefaultInitializer and registers a local broadcast receiver. The DefaultInitializer supplies the
 * context, the base URL, survey ids read from the Survey table and the selected event's respondent
 * access token. On a database migration or survey update, the receiver forces a restart when the
 * SDK is stopped or its survey ids no longer match the table's. Its state callback opens a stored
 * survey intent once a survey reports READY, then clears it.
 */
package com.pelnenix.pollingsdk.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.SyncObject;
import com.cvent.pollingsdk.PollingSDK;
import com.cvent.pollingsdk.StartOptions;
import com.cvent.pollingsdk.init.SurveyGroup;
import com.cvent.pollingsdk.init.SurveyStateUpdate;
import com.cvent.pollingsdk.init.UserProfile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SurveyPollingInitializer {

    private final static String TAG = SurveyPollingInitializer.class.getSimpleName();
    private static SurveyPollingInitializer instance = new SurveyPollingInitializer();

    private String eventOid;
    private BroadcastReceiver receiver;

    // survey intent waiting to be opened once the survey is ready
    private Intent surveyWaitingToOpen;

    public static SurveyPollingInitializer getInstance() {
        return instance;
    }

    private SurveyPollingInitializer() {}

    /**
     * initialize pollingSDK for the given event.
     * Will call PollingSDK.start
     */
    public void initializePollingSDK(String eventOid) {

        // quit early if event oid not specified, or if already initialized
        if (TextUtils.isEmpty(eventOid) ||
                ( PollingSDK.initialized() && eventOid.equals(this.eventOid) )) {
            // Skips when no oid is given, or when the SDK is running and was started for this same
            // oid; a different oid falls through to a restart.
            return;
        }

        // Stopping first keeps a session started for an earlier event from staying alive alongside
        // the new one.
        PollingSDK.stop();

        this.eventOid = eventOid;

        PollingSDK.start(new DefaultInitializer(eventOid));

        // listen to db changes
        initBroadcastReceiver();
    }

    /**
     * forces an initialization, even if the PollingSDK is already initialized.
     */
    public void forceInitializePollingSDK(String eventOid) {
        // stopPollingSDK clears the recorded oid, so the same-event check in initializePollingSDK
        // cannot match and the SDK is always restarted.
        stopPollingSDK();
        initializePollingSDK(eventOid);
    }

    /**
     * stop and uninitialize polling sdk
     */
    public void stopPollingSDK() {
        // remove db change listener
        unregisterBroadcastReceiver();

        PollingSDK.stop();
        // Clearing the oid keeps the next initialize call from being skipped as already
        // initialized.
        eventOid = null;
    }

    private void initBroadcastReceiver() {
        // Removes any earlier receiver so repeated initialization does not leave several
        // receivers, each restarting the SDK on the same broadcast.
        unregisterBroadcastReceiver();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String oid = null;
                if (intent.getExtras() != null) {
                    oid = intent.getExtras().getString("oid");
                }

                switch (intent.getAction()) {
                    case "com.pelnenix.didMigrateDb":
                        // reinitialize pollingSDK with the new event, if the surveys had changed
                        if (oid != null && oid.equals(Event.getSelectedEventOid())
                                && isAllowedSurveysChanged()) {
                            // Restarts only when the migrated database belongs to the currently
                            // selected event, using the oid from the broadcast extras.
                            forceInitializePollingSDK(oid);
                        }
                        // Without this break the migration case would fall through into the
                        // survey-update case.
                        break;

                    case "com.pelnenix.eventSurveyUpdated":
                        // reinitialize pollingSDK with the new surveys, if the allowed surveys had changed
                        if (isAllowedSurveysChanged()) {
                            // Carries no oid check; the currently selected event is used for the
                            // restart.
                            forceInitializePollingSDK(Event.getSelectedEventOid());
                        }
                }
            }
        };

        IntentFilter dbMigrationIntentFilter = new IntentFilter();
        dbMigrationIntentFilter.addAction("com.pelnenix.didMigrateDb");
        dbMigrationIntentFilter.addAction("com.pelnenix.eventSurveyUpdated");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if (broadcastManager != null) {
            broadcastManager.registerReceiver(receiver, dbMigrationIntentFilter);
        }
    }

    private void unregisterBroadcastReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).
                    unregisterReceiver(receiver);
        }
    }

    private static boolean isAllowedSurveysChanged() {
        // Compares sets, so order and duplicates are ignored: SDK states for ids {1, 2} against
        // table ids [2, 1, 1] are equal and no restart follows. A stopped SDK always counts as
        // changed.
        return !PollingSDK.initialized() ||
                !PollingSDK.getSurveyStates().keySet().equals(new HashSet<Long>(getAllowedSurveysFromTable()));
    }

    public static List<Long> getAllowedSurveysFromTable() {
        List<Survey> surveys = SyncObject.findByCriteria(Survey.class, null);
        // A null query result yields an empty list, and surveys without a survey id are left out.
        List<Long> surveyIds = new ArrayList<>(surveys == null ? 0 :  surveys.size());
        if (surveys != null) {
            for (Survey s : surveys) {
                Long sid = s.getCventSurveyId();
                if (sid != null) {
                    surveyIds.add(sid);
                }
            }
        }
        return surveyIds;
    }

    /**
     * Static class that allows us to initialize the PollingSDK. In particular
     * - the base path is passed and the list of survey ids fetched from the Survey table
     */
    public static class DefaultInitializer extends StartOptions implements SurveyGroup, SurveyStateUpdate {

        /**
         * Kept for this initializer, while getRat reads the currently selected event instead of
         * this field.
         */
        final String eventOid;

        /**
         * creates a DefaultInitializer for the given eventOid.
         * Schedule sync will also be turned off.
         */
        public DefaultInitializer(String eventOid) {
            this.eventOid = eventOid;

            // schedule sync is off
            setScheduleSync(false);
        }



        @Override
        public Context getContext() {
            return ApplicationDelegate.getContext();
        }

        @Override
        public URL getBasePath() {
            try {
                CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SURVEY_POLLING);
                return new URL(builder.toString());
            } catch (MalformedURLException e) {
                // A null base path is returned when the built string is not a valid URL.
                return null;
            }
        }

        @Override
        public List<Long> getSurveyIds() {
            return getAllowedSurveysFromTable();
        }

        @Override
        public String getRat() {
            return
                    Event.getSelectedEventOid() == null
                            ? null
                            : SurveyRespondentAccessToken.getRespondentAccessTokenForEvent(Event.getSelectedEventOid());
        }

        @Override
        public UserProfile getUserProfile() {
            // TODO return user profile
            return null;
        }

        @Override
        public void updateSurveyState(Long surveyId, SurveyStateEnum surveyStateEnum) {
            Intent surveyDetails = SurveyPollingInitializer.getInstance().getSurveyWaitingToOpen();
            // The survey id is not checked, so the first survey of any id that reaches READY opens
            // the waiting intent.
            if( surveyStateEnum == SurveyStateEnum.READY && surveyDetails != null){
                getContext().startActivity(surveyDetails);
                // Clearing the stored intent makes it open only once.
                SurveyPollingInitializer.getInstance().setSurveyWaitingToOpen(null);
            }
        }

        @Override
        public SurveyGroup getSurveyGroup() {
            // The same object serves as options, survey group and state callback.
            return this;
        }

        @Override
        public SurveyStateUpdate getSurveyStateUpdateCallback() {
            return this;
        }
    }

    /**
     * Stores surveyIntent if the survey is waiting to be opened when it is "ready"
     * @param surveyIntent - survey intent
     */
    public void setSurveyWaitingToOpen(Intent surveyIntent) {
        if(surveyIntent != null) {
            // The flag is needed because updateSurveyState starts the activity from the
            // application context, which is not an activity.
            surveyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.surveyWaitingToOpen = surveyIntent;
    }

    public Intent getSurveyWaitingToOpen() {
        return surveyWaitingToOpen;
    }
}
