package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.RequestBuilder;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.client.util.requesthandler.LoginRequiredRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.OptionalLoginRequestHandler;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.ScheduleDialogHelper;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * What must hold before a session is added to or removed from My Schedule (login, connection, the user's
 * confirmation), checked in the order of the dialogs of {@link ScheduleDialogHelper}.
 */
public class SessionRequirements {

    /**
     * Schedules or unschedules a session with the server's reservation of spots (app feature "session_capacity").
     * A spot can only be reserved by a logged in user with a connection; a limited session asks for confirmation.
     * Sessions that need neither (unlimited capacity, login not required by the event) fall back to the local
     * schedule for a user who is not logged in.
     */
    public static void handleSessionSchedulingRequest(String eventOid, Session session, boolean isAdding,
                                                      TrackedParameterContext actionContext) {
        if (session == null) {
            return;
        }

        boolean isLimited = "limited".equals(session.getCapacityType());
        Event event = Event.getSelectedEvent();
        boolean isLoginRequired = isLimited || (event != null && event.getSessionCapacityIntegrationEnabled());

        if (!AuthenticationHelper.isAuthenticated() && !isLoginRequired) {
            handleSessionSchedulingRequestLegacy(eventOid, session, isAdding, actionContext);
            return;
        }

        SessionSchedulingRequest request = new SessionSchedulingRequest(eventOid, session.getOid(), isAdding, true, actionContext);

        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            request.onRequestCancelled();
            showDialog(isAdding
                    ? "sessionSchedulingDialog-session-capacity-register-offline"
                    : "sessionSchedulingDialog-session-capacity-unregister-offline", null, null);
            return;
        }

        LoginRequiredRequestHandler loginRequiredHandler = new LoginRequiredRequestHandler();
        loginRequiredHandler.setLoginRequiredDialogType(isLimited
                ? "sessionSchedulingDialog-limited-capacity-login-required"
                : "sessionSchedulingDialog-umlimited-capacity-login-required");

        if (isLimited && AuthenticationHelper.isAuthenticated()) {
            // the spot is reserved (or given up) once the user confirms
            showDialog(isAdding
                    ? "sessionSchedulingDialog-session-capacity-register"
                    : "sessionSchedulingDialog-session-capacity-unregister", loginRequiredHandler, request);
        } else {
            loginRequiredHandler.executeRequest(request);
        }
    }

    /**
     * Schedules or unschedules a session on the local schedule, synced to the server when the user is logged in.
     * A user who is not logged in is offered once to log in first.
     */
    public static void handleSessionSchedulingRequestLegacy(String eventOid, Session session, boolean isAdding,
                                                            TrackedParameterContext actionContext) {
        if (session == null) {
            return;
        }

        SessionSchedulingRequest request = new SessionSchedulingRequest(eventOid, session.getOid(), isAdding, false, actionContext);

        if (!isAdding) {
            request.onRequestSucceeded();
            return;
        }

        OptionalLoginRequestHandler requestHandler = new OptionalLoginRequestHandler();
        requestHandler.setAppSettingCheckKey("loginToSyncSchedule");
        new RequestBuilder()
                .chainRequest(requestHandler)
                .build()
                .executeRequest(request);
    }

    private static void showDialog(String dialogType, LoginRequiredRequestHandler positiveHandler,
                                   SessionSchedulingRequest request) {
        DefaultAlertDialogFragment.Builder builder = new ScheduleDialogHelper().buildDialogFromDialogType(dialogType);
        if (builder == null) {
            return;
        }
        if (positiveHandler != null) {
            builder.setPositiveRequestHandler(positiveHandler)
                    .setMainRequest(request);
        }
        ((ApplicationDelegate) ApplicationDelegate.getContext()).showDialog(builder.build(), DefaultAlertDialogFragment.TAG);
    }
}
