/*
 * Finishes an unregistration once the server has answered or the request has expired. Each path
 * rebuilds the request context from the request details to get the schedule item, session and
 * event oids. Success deletes the local item and broadcasts "sessionsRemoved". Failure restores
 * the item to registered, alerts the user with the first error code and broadcasts
 * "sessionsAdded". Expiry goes through the failure path with a locally built "error_connecting"
 * response.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.eventguide.schedule.SessionReservationAlertHelper;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.ReservationResponse;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;

import org.json.JSONArray;

/**
 * Ends an unregistration from a session: removes the session from the schedule when the server agreed, tells the
 * user otherwise
 */
public class SessionUnregistrationCompleteHandler implements SessionReservationCallback.SessionReservationCompleteHandler {

    @Override
    public void handleSuccess(HttpRequestDetails requestDetails, ReservationResponse reservationResponse) {
        SessionReservationRequestContextWrapper contextWrapper = new SessionReservationRequestContextWrapper(requestDetails.context());

        // The item may already be gone locally; the removal broadcast is sent either way.
        ScheduleItem scheduleItem = SyncObject.findFirstByOid(ScheduleItem.class, contextWrapper.getScheduleItemOid());
        if (scheduleItem != null) {
            scheduleItem.delete();
        }

        SessionRegistrationState.sendBroadcast("sessionsRemoved", contextWrapper.getSessionOid());
    }

    @Override
    public void handleFailure(HttpRequestDetails requestDetails, ReservationResponse reservationResponse) {
        JSONArray errorsFromServer = reservationResponse.getErrors();
        // Default code when the server sent no usable error.
        String errorCode = "error_connecting";
        // Only the first error counts. [{"code":"x"}] gives "x"; an empty array, a non-object
        // first entry or an object without "code" keeps "error_connecting".
        if (errorsFromServer != null && errorsFromServer.length() > 0 && errorsFromServer.optJSONObject(0) != null) {
            errorCode = errorsFromServer.optJSONObject(0).optString("code", "error_connecting");
        }

        SessionReservationRequestContextWrapper contextWrapper = new SessionReservationRequestContextWrapper(requestDetails.context());

        // the session stays on the schedule
        ScheduleItem scheduleItem = SyncObject.findFirstByOid(ScheduleItem.class, contextWrapper.getScheduleItemOid());
        // With no local item nothing is restored, but the alert and the broadcast still go out.
        if (scheduleItem != null) {
            scheduleItem.setRegistrationStatus(ScheduleItem.RegistrationStatus.registered.name());
            scheduleItem.save();
        }
        SessionReservationAlertHelper.showSessionReservationAlert("unregister", contextWrapper.getEventOid(), contextWrapper.getSessionOid(), errorCode);
        // Reports the session as added again, after the pending state set when the request was
        // sent.
        SessionRegistrationState.sendBroadcast("sessionsAdded", contextWrapper.getSessionOid());
    }

    @Override
    public void handleExpired(HttpRequestDetails requestDetails) {
        SessionReservationRequestContextWrapper contextWrapper = new SessionReservationRequestContextWrapper(requestDetails.context());

        // The built response has status "failed" and one error with code "error_connecting", so
        // the user sees the connection error alert.
        handleFailure(requestDetails, ReservationResponse.buildErrorReservationResponse(
                "unregister",
                "failed",
                contextWrapper.getSessionOid(),
                contextWrapper.getScheduleItemOid(),
                "error_connecting"
        ));
    }
}
