package com.pelnenix.bearing.client.eventguide.schedule.service;

import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.eventguide.schedule.SessionReservationAlertHelper;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.ReservationResponse;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;

import org.json.JSONArray;

public class SessionRegistrationCompleteHandler implements SessionReservationCallback.SessionReservationCompleteHandler {

    @Override
    public void handleSuccess(HttpRequestDetails requestDetails, ReservationResponse reservationResponse) {
        // User successfully register for session
        String sessionOid = reservationResponse.getSessionOid();

        ScheduleItem serverScheduleActivity = reservationResponse.getScheduleActivity();

        // Let's find the session in the schedule, if its there we need to update its registration
        ScheduleItem scheduleItem = ScheduleItem.findWithRecordOid(sessionOid);

        if (serverScheduleActivity != null) {
            if (scheduleItem != null) {
                // Replace the local schedule item with the one returned by the server
                scheduleItem.delete();
            }

            serverScheduleActivity.saveWithStatus(ScheduleItem.Status.added);
        } else {
            if (scheduleItem != null) {
                // The server hasn't returned a schedule item, so mark the local one as registered
                scheduleItem.setRegistrationStatus(ScheduleItem.RegistrationStatus.registered.name());
                scheduleItem.saveWithStatus(ScheduleItem.Status.added);
            }
        }

        // The registration finished as successful, notify it to the system
        SessionRegistrationState.sendBroadcast("sessionsAdded", reservationResponse.getSessionOid());
    }

    @Override
    public void handleFailure(HttpRequestDetails requestDetails, ReservationResponse reservationResponse) {
        // Registration error, we need to show a modal to notify
        JSONArray errorsFromServer = reservationResponse.getErrors();
        String errorCode = "error_connecting"; // Default error
        if (errorsFromServer != null && errorsFromServer.length() > 0 && errorsFromServer.optJSONObject(0) != null) {
            // There is an error from server notifying users what was wrong on their registration, we need to look at it
            errorCode = errorsFromServer.optJSONObject(0).optString("code", "error_connecting");
        }

        String sessionOid = reservationResponse.getSessionOid();
        String broadcastEvent = "";

        ScheduleItem scheduleItem = ScheduleItem.findWithRecordOid(sessionOid);

        if ("already_registered".equals(errorCode)) {
            broadcastEvent = "sessionsAdded";

            ScheduleItem serverScheduleActivity = reservationResponse.getScheduleActivity();

            // User is already registered (EDGE CASE) we store the information on our local schedule, sending the same sequence
            // of events as a normal registration
            if (serverScheduleActivity != null) {
                if (scheduleItem != null) {
                    scheduleItem.delete();
                }

                serverScheduleActivity.saveWithStatus(ScheduleItem.Status.added);

            } else {
                if (scheduleItem != null) {
                    scheduleItem.setRegistrationStatus(ScheduleItem.RegistrationStatus.registered.name());
                    scheduleItem.saveWithStatus(ScheduleItem.Status.added);
                }
            }
        } else {
            broadcastEvent = "sessionsRemoved";

            if (scheduleItem != null) {
                // Registration failed, let's wipe out this item from our local schedule
                scheduleItem.delete();
            }

            if ("session_full".equals(errorCode)) {
                Session session = Session.findFirstByOid(Session.class, reservationResponse.getSessionOid());
                if (session != null && "limited".equals(session.getCapacityType())) {
                    session.setUpdatedBy("C");
                    session.setSessionState("full");
                    session.save();

                    SessionRegistrationState.sendBroadcast("sessionsFull", reservationResponse.getSessionOid());
                }
            }
        }

        SessionReservationRequestContextWrapper contextWrapper = new SessionReservationRequestContextWrapper(requestDetails.context());

        // Post error alert back to user to inform them of what failed
        SessionReservationAlertHelper.showSessionReservationAlert("register", contextWrapper.getEventOid(), reservationResponse.getSessionOid(), errorCode);

        // Notify the outcome regardless of the error
        SessionRegistrationState.sendBroadcast(broadcastEvent, reservationResponse.getSessionOid());
    }

    @Override
    public void handleExpired(HttpRequestDetails requestDetails) {
        SessionReservationRequestContextWrapper contextWrapper = new SessionReservationRequestContextWrapper(requestDetails.context());

        ReservationResponse errorResponse = ReservationResponse.buildErrorReservationResponse(
                "register",
                "failed",
                contextWrapper.getSessionOid(),
                contextWrapper.getScheduleItemOid(),
                "error_connecting"
        );

        handleFailure(requestDetails, errorResponse);
    }
}
