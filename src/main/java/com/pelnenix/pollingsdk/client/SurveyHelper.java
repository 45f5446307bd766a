/*
 * Launches a survey or poll through the polling SDK for the selected event, optionally tied to a
 * session, organization or person. The instance launchSurvey() checks the selected event and
 * feature flags, builds a survey context UUID and a map describing the related entity, then hands
 * off to the static launchSurvey. That method logs analytics, blocks overlapping launches with a
 * static flag and calls the SDK. The SDK reports back through call(), which starts
 * PollingSDKActivity on success or shows an error dialog, and clears the flag on every path. The
 * activity context is held weakly, so it may be gone when the callback runs.
 */
package com.pelnenix.pollingsdk.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Organization;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.cvent.pollingsdk.NotInitializedException;
import com.cvent.pollingsdk.PollingSDK;
import com.cvent.pollingsdk.init.LaunchStatus;
import com.cvent.pollingsdk.view.PollingSDKActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SurveyHelper implements LaunchStatus {

    private final static String TAG = SurveyHelper.class.getSimpleName();
    /**
     * Held weakly so a pending SDK callback does not keep the activity alive; call() checks it for
     * null before using it.
     */
    public final WeakReference<Context> activityContextRef;

    // Flag to prevent opening multiple surveys at once
    public static boolean isPreparingToLaunchSurvey = false;

    public final Survey survey;
    public final SyncObject relatedEntity;
    /**
     * Stays "unknown" until launchSurvey() reads the type from a survey that has an id; call()
     * uses it to pick the error message, and an unknown type gets the survey message.
     */
    private String surveyType = "unknown";

    public SurveyHelper(Survey survey, SyncObject relatedEntity, Context context) {
        this.survey = survey;
        this.relatedEntity = relatedEntity;
        activityContextRef =  new WeakReference<>(context);
    }

    private Context getActivityContext(){
        return activityContextRef.get();
    }

    public void launchSurvey() {
        Event selectedEvent =  Event.getSelectedEvent();
        // With no selected event nothing happens at all, not even an error dialog.
        if (selectedEvent==null) return;

        // Stays null when the survey or its id is missing; the static launchSurvey then reports
        // NOT_READY.
        UUID surveyContext = null;
        if (survey != null && survey.getCventSurveyId() != null) {
            surveyType = survey.getSurveyType();
            String activityExternalRef = relatedEntity instanceof Session ? ((Session) relatedEntity).getExternalRef() : null;
            surveyContext = Survey.generateSurveyContext(selectedEvent.getOid(),
                    survey.getCventSurveyId().toString(), relatedEntity == null ? null : relatedEntity.getOid(),
                    survey.getContextUuidGeneratorType(), activityExternalRef);
        }

        // With polling on, a STANDARD survey needs the SURVEY feature and a POLLING survey needs
        // the POLL feature; any other type, including "unknown", passes. The type is compared
        // ignoring case here.
        if (ApplicationSettings.isFeatureEnabled("polling")) {
            // The feature matching the survey type must be enabled for the selected event.
            if (!selectedEvent.featureEnabled(Event.Feature.SURVEY) && Survey.SurveyType.STANDARD.value().equalsIgnoreCase(surveyType)) {
                showErrorDialog(R.string.survey_not_available_error_message);
                return;
            } else if (!selectedEvent.featureEnabled(Event.Feature.POLL) && Survey.SurveyType.POLLING.value().equalsIgnoreCase(surveyType)) {
                showErrorDialog(R.string.poll_not_available_error_message);
                return;
            }
        } else { //If polling feature is off, we will default to use the old survey feature flag
            // With polling off, every survey type falls back to the SURVEY feature.
            if (!ApplicationSettings.isFeatureEnabled("polling") && !selectedEvent.featureEnabled(Event.Feature.SURVEY)) {
                showErrorDialog(R.string.survey_not_available_error_message);
                return;
            }
        }
        // Calculate related entity oid and name so we can associate with survey
        Map<String, Object> relatedEntityNameMap = new HashMap<>();
        String relatedEntityOid = null, relatedEntityType = null, relatedEntityName = null;
        if(relatedEntity != null){
            if (relatedEntity instanceof Session) {
                Session session = (Session) relatedEntity;
                relatedEntityType = "activities";
                // A session's captured name is its name followed by the start time in the event's
                // time zone, with a US locale and a zone abbreviation, e.g. name, then "yyyy-MM-dd
                // HH:mm:ss", then the zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US);
                sdf.setTimeZone(Event.getSelectedEventTimeZone());
                relatedEntityName = String.format("%s %s", session.getName(),
                        sdf.format(session.getStartDatetime()));
            } else if (relatedEntity instanceof Organization) {
                Organization org = (Organization) relatedEntity;
                relatedEntityType = "organizations";
                relatedEntityName = org.getOrganizationName();
            } else if (relatedEntity instanceof Person) {
                Person p = (Person) relatedEntity;
                relatedEntityType = "people";
                relatedEntityName = p.getDisplayName();
                // An empty display name falls back to first and last name; String.format prints a
                // null part as "null".
                if(TextUtils.isEmpty(relatedEntityName)) {
                    relatedEntityName = String.format("%s %s", p.getFirstName(), p.getLastName());
                }
            }
            // Sessions are labelled "Activity"; other types use their class simple name. A
            // SyncObject of any other subclass still gets entityType and entityOid, but
            // capturedName and relatedEntityType stay null.
            if(relatedEntity instanceof Session){
                relatedEntityNameMap.put("entityType", "Activity");
            }else{
                relatedEntityNameMap.put("entityType", relatedEntity.getClass().getSimpleName());
            }
            relatedEntityNameMap.put("entityOid", relatedEntity.getOid());
            relatedEntityNameMap.put("capturedName", relatedEntityName);
            relatedEntityOid = relatedEntity.getOid();
        }


        // Passes this as the callback, so the SDK result comes back to call().
        launchSurvey(survey, surveyContext, relatedEntityNameMap, relatedEntityOid, relatedEntityType, selectedEvent, this);
    }

    @Override
    public void call(LaunchStateEnum lse) {

        // The context may have been collected, or the activity may be finishing, while the SDK
        // prepared. The flag is still reset so that later launches are not blocked.
        if (getActivityContext() == null || (getActivityContext() instanceof Activity && ((Activity)getActivityContext()).isFinishing())) {
            CCLogger.error(TAG, "context of SurveyHelper is null, or activity context is finishing");
            isPreparingToLaunchSurvey = false;
            return;
        }

        switch (lse) {
            // Only SUCCESS opens the SDK activity; the cast assumes the held context is an
            // Activity.
            case SUCCESS:
                ((Activity) getActivityContext()).startActivityForResult(new Intent(getActivityContext(), PollingSDKActivity.class), 2937);
                break;
            default:
                CCLogger.warn(TAG, "survey or poll is not launched successfully, launch state: " + lse.toString());
                // Chooses the error text like launchSurvey(): the poll message appears only for a
                // POLLING type with polling enabled. Here the type is matched case-sensitively.
                if (ApplicationSettings.isFeatureEnabled("polling")) {
                    if (Survey.SurveyType.STANDARD.value().equals(surveyType)) {
                        showErrorDialog(R.string.survey_not_available_error_message);
                    } else if (Survey.SurveyType.POLLING.value().equals(surveyType)) {
                        showErrorDialog(R.string.poll_not_available_error_message);
                    } else {
                        showErrorDialog(R.string.survey_not_available_error_message);
                    }
                } else {
                    showErrorDialog(R.string.survey_not_available_error_message);
                }
        }
        // Reset after both success and failure, so the next launch is allowed.
        isPreparingToLaunchSurvey = false;
    }

    public void showErrorDialog(int errorMessageId) {
        SimpleAlertDialogBuilder.showSingleButtonDialogWithoutTitle(getActivityContext(), errorMessageId, R.string.universal_ok, null);
    }


    /**
     * log event and launch survey
     */
    public static void launchSurvey(final Survey survey, UUID surveyContext, Map<String, Object> relatedEntityNameMap, String relatedEntityOid, String relatedEntityType, Event selectedEvent, LaunchStatus launchStatus) {
        // Log selected survey
        if (survey != null) {
            // Analytics are logged even when the survey then turns out not to be launchable.
            AnalyticsEngine.logEventSurveyAction(selectedEvent, survey, relatedEntityOid, relatedEntityType);
        }

        // A survey that is not live or has no id is reported as NOT_READY at once, before the flag
        // is set.
        if (survey == null || !survey.isLive() || survey.getCventSurveyId() == null) {
            launchStatus.call(LaunchStateEnum.NOT_READY);
            return;
        }

        // While another launch is pending this returns silently, so the callback is never invoked
        // for this request.
        if (isPreparingToLaunchSurvey) {
            CCLogger.warn(TAG, "prevent surveyId " + survey.getCventSurveyId() + " from launch because there is other survey during launching state");
            return;
        }

        // Set before the SDK call and cleared in call() when the SDK reports back.
        isPreparingToLaunchSurvey = true;
        try {
            PollingSDK.launch(survey.getCventSurveyId(), surveyContext, relatedEntityNameMap, launchStatus);
        } catch (NotInitializedException e) {
            // When the SDK is not initialized, the callback receives SDK_NOT_INITIALIZED, which
            // shows an error and clears the flag.
            CCLogger.error(TAG, "launchSurvey", e.getMessage());
            // polling sdk is not initialized
            launchStatus.call(LaunchStateEnum.SDK_NOT_INITIALIZED);
        }
    }

}
