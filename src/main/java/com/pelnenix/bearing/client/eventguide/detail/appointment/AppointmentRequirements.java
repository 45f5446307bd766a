/*
 * Static helpers that decide whether appointments may be created for the selected event and that
 * start creation. Creation requests pass through a login handler chosen by the event's appointment
 * mode before CreateAppointmentRequest runs. The create form opens with a start time computed in
 * the event's time zone. isAppointmentCreationAllowed() combines checks on login, core
 * appointments, invitation source and external mode. Most entry points read
 * Event.getSelectedEvent() and do nothing, or return false, when no event is selected.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.myschedule.EditScheduleItemIntentBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventKt;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.request.RequestBuilder;
import com.pelnenix.bearing.client.util.requesthandler.LoginRequiredRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.OptionalLoginRequestHandler;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.TimeZone;

public class AppointmentRequirements {

    /**
     * For mode "external", login is required, with that dialog type shown when the user is not
     * logged in. Any other mode, including null, uses optional login controlled by the
     * "loginToSyncSchedule" setting. The chain is built and then given the creation request to
     * execute.
     */
    static void handleAppointmentCreationRequest(String appointmentMode, String navigationUrl) {
        final Request creationRequest = new CreateAppointmentRequest(navigationUrl);
        final RequestBuilder requestBuilder = new RequestBuilder();

        if ("external".equals(appointmentMode)) {
            LoginRequiredRequestHandler requestHandler = new LoginRequiredRequestHandler();
            requestHandler.setLoginRequiredDialogType("sessionSchedulingDialog-general-login-required");
            requestBuilder.chainRequest(requestHandler);
        } else {
            OptionalLoginRequestHandler requestHandler = new OptionalLoginRequestHandler();
            requestHandler.setAppSettingCheckKey("loginToSyncSchedule");
            requestBuilder.chainRequest(requestHandler);
        }

        requestBuilder.build()
                .executeRequest(creationRequest);
    }

    public static void handleOpenCreateAppointment(Fragment fragment) {
        Event event = Event.getSelectedEvent();
        if (event == null) {
            return;
        }

        // Asks DateUtility for a start time based on now in the event's time zone, and falls back
        // to the current time when it returns null.
        Date startDate;
        startDate = DateUtility.getCustomActivityStartDateTime(new Date(), TimeZone.getTimeZone(event.getTimeZone()));
        startDate = startDate == null
                ? new Date()
                : startDate;

        Intent intent = EditScheduleItemIntentBuilder.newInstance(event)
                .startDate(startDate)
                .title(fragment.getString(R.string.schedule_item_form_title))
                .build(fragment.getContext());

        if (intent != null) {
            // Request code 1234 is what the fragment's onActivityResult sees for this form. A null
            // intent means no screen is opened.
            fragment.startActivityForResult(intent, 1234);
        }
    }

    /**
     * Returns true unless one of two cases holds. The first is a logged-in user (non-empty access
     * token) on an event that uses core appointments but whose invitation source is not "CORE"
     * (case-insensitive). The second is the "ext_appts_option" feature being on while the event's
     * mode is "other". For example, a logged-in, CORE-invited user on a core event that is not
     * external gets true. A logged-out user on an external event gets false through the second
     * case.
     */
    public static boolean isAppointmentCreationAllowed(Event event) {
        if (event == null) {
            return false;
        }

        final boolean isUserLoggedIn = !TextUtils.isEmpty(User.getInstance().getAccessToken());

        final boolean isUserCoreLoggedIn = EventKt.useCoreAppointments(event);

        final boolean isExternal = ApplicationSettings.isFeatureEnabled("ext_appts_option") && "other".equals(event.getAppointmentMode());

        final boolean isCoreInvited = "CORE".equalsIgnoreCase(User.getInstance().getInvitationSource());

        boolean isAllowedToCreateAppointment = true;
        if (isUserLoggedIn && isUserCoreLoggedIn && !isCoreInvited) {
            isAllowedToCreateAppointment = false;
        } else if (isExternal) {
            isAllowedToCreateAppointment = false;
        }
        return isAllowedToCreateAppointment;
    }

    /**
     * Public entry point that takes the appointment mode from the selected event and does nothing
     * when no event is selected.
     */
    public static void handleAppointmentCreationRequest(String navigationUrl) {
        final Event event = Event.getSelectedEvent();
        if (event != null) {
            AppointmentRequirements.handleAppointmentCreationRequest(event.getAppointmentMode(), navigationUrl);
        }
    }

    /**
     * The toast shows only when the selected event uses core appointments, so other events get no
     * message for the same result.
     */
    public static void handleActivityResultToast(Context context, int msg){
        if (EventKt.useCoreAppointments(Event.getSelectedEvent())) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
