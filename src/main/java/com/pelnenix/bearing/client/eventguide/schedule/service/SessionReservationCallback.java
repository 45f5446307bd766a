/*
 * Processes the asynchronous result of a session reservation request (register or unregister) and
 * routes each outcome to a completion handler chosen by the operation. Both callbacks first drop
 * the result if its event is no longer the selected event. They then rebuild the request context
 * from requestDetails.context() to read the operation, session, schedule item and capacity type. A
 * "pending" status stores the status URL on the ScheduleItem and schedules another poll through
 * SessionSchedulingPollingManager, keeping a poll counter inside the context. Transport errors
 * become a synthetic "failed" ReservationResponse, so handlers get the same kind of object for
 * server and network failures.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.ReservationResponse;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.ReservationStatusPollingInfo;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.net.httpclient.AsyncDispatchCallback;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterValue;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionReservationCallback extends AsyncDispatchCallback {

    private static final String TAG = SessionReservationCallback.class.getSimpleName();

    /**
     * Receives the final outcome of one request; getReservationCompleteHandler builds a new
     * instance for each result rather than reusing one.
     */
    public interface SessionReservationCompleteHandler {

        void handleSuccess(HttpRequestDetails requestDetails, ReservationResponse response);

        void handleFailure(HttpRequestDetails requestDetails, ReservationResponse response);

        void handleExpired(HttpRequestDetails requestDetails);

    }

    @Override
    public void onBackgroundComplete(HttpRequestDetails requestDetails, JsonHttpResult requestResult) {
        if (!shouldProceed(requestDetails)) {
            return;
        }
        ReservationResponse response = new ReservationResponse(requestResult.json);
        SessionReservationRequestContextWrapper requestContext = new SessionReservationRequestContextWrapper(requestDetails.context());
        SessionReservationCompleteHandler handler = getReservationCompleteHandler(requestContext.getReservationOperation());
        // "failed" and any unrecognised status take the same path: the handler's failure method,
        // then an analytics event carrying the server's first error code. "pending" never reaches
        // the handler directly.
        switch (response.getRequestStatus()) {
            case "success":
                handler.handleSuccess(requestDetails, response);
                break;
            case "pending":
                handlePendingRequest(requestDetails, response);
                break;
            case "failed":
                handler.handleFailure(requestDetails, response);
                logRequestFailedWithSpecificReasonMetric(requestContext, response);
                break;
            case "expired":
                handleExpiredRequest(requestDetails);
                break;
            default:
                handler.handleFailure(requestDetails, response);
                logRequestFailedWithSpecificReasonMetric(requestContext, response);
                break;
        }
    }

    /**
     * The context's nthPolling is an index into the server's statusPollSchedule. With schedule {a,
     * b, c} and nthPolling 0, entry a is used and the counter becomes 1. At nthPolling 2, entry c
     * is used and it becomes 3. A later pending response with 3 schedules nothing.
     */
    private void handlePendingRequest(HttpRequestDetails requestDetails, ReservationResponse response) {
        // polling logic
        final ReservationStatusPollingInfo pollInfo;
        int nthPolling;
        pollInfo = response.getPollInfo();
        if (pollInfo == null) {
            CCLogger.error(TAG, "handlePendingRequest", "Error grabbing the polling info. Please check with the server team");
            return;
        }

        SessionReservationRequestContextWrapper sessionRequestContext =
                new SessionReservationRequestContextWrapper(requestDetails.context());
        // The retry counter is reset before the context is forwarded with the next poll.
        sessionRequestContext.resetDependencyErrorRetries();

        // The status URL is stored only if a local schedule item exists for the session; otherwise
        // the poll still goes ahead.
        final ScheduleItem scheduleItem = ScheduleItem.findWithRecordOid(sessionRequestContext.getSessionOid());
        if (scheduleItem != null) {
            scheduleItem.setRegistrationStatusUrl(pollInfo.getStatusUrl());
            scheduleItem.save();
        }

        // update nth polling in request details, or reset it to be outside range, so it doesn't poll again
        nthPolling = sessionRequestContext.getNthPolling();
        long[] statusPollSchedule = pollInfo.getStatusPollSchedule();
        if (nthPolling < statusPollSchedule.length) {
            // This schedule entry is passed as schedulePoll's timing argument, so each poll uses
            // the entry for its own count.
            long last = statusPollSchedule[nthPolling];
            // If the response is already past expiresAt, the counter jumps to the schedule length.
            // The poll below is still scheduled, but a further pending reply will fall into the
            // else branch.
            if (System.currentTimeMillis() > pollInfo.getExpiresAt()) {
                sessionRequestContext.setNthPolling(statusPollSchedule.length);
            } else {
                nthPolling++;
                sessionRequestContext.setNthPolling(nthPolling);
            }
            // The context JSON is read after the counter update, so the next poll carries the new
            // nthPolling.
            SessionSchedulingPollingManager.getInstance()
                    .schedulePoll(pollInfo.getStatusUrl(), null, sessionRequestContext.getJsonObject(), last);
        } else {
            // request expired, poll no longer needed
            if (System.currentTimeMillis() > pollInfo.getExpiresAt()) {
                handleExpiredRequest(requestDetails);
            }
        }
    }

    /**
     * The handler's expired method runs first, then an analytics error with the fixed expired
     * reason and the request's operation, capacity type and session.
     */
    private void handleExpiredRequest(HttpRequestDetails requestDetails) {
        SessionReservationRequestContextWrapper sessionReservationRequestContext =
                new SessionReservationRequestContextWrapper(requestDetails.context());
        SessionReservationCompleteHandler handler =
                getReservationCompleteHandler(sessionReservationRequestContext.getReservationOperation());
        handler.handleExpired(requestDetails);
        AnalyticsEngine.logSessionEnrollmentRequestError(TrackedParameterValue.EVENT_SCHEDULE_ITEM_REASON_EXPIRED.toString(),
                sessionReservationRequestContext.getReservationOperation(),
                sessionReservationRequestContext.getSessionCapacityType(), sessionReservationRequestContext.getSessionOid());
    }

    /**
     * Only the "code" of the first entry in the errors array is reported. An absent or empty
     * array, a non-object first entry, or a missing code all log a null reason.
     */
    private void logRequestFailedWithSpecificReasonMetric(SessionReservationRequestContextWrapper requestContext, ReservationResponse responseErrors) {
        String errorReason = null;
        JSONArray errorsJson = responseErrors.getErrors();
        if (errorsJson != null && errorsJson.length() > 0) {
            JSONObject firstError = errorsJson.optJSONObject(0);
            if (firstError != null) {
                errorReason = firstError.optString("code", null);
            }
        }
        AnalyticsEngine.logSessionEnrollmentRequestError(errorReason, requestContext.getReservationOperation(),
                requestContext.getSessionCapacityType(), requestContext.getSessionOid());
    }

    @Override
    public void onBackgroundError(HttpRequestDetails requestDetails, ErrorHttpResult errorHttpResult) {
        if (!shouldProceed(requestDetails)) {
            return;
        }
        if (requestDetails.context() == null) { // not much we can do. We generated and added all the info, so this is most likely unreachable.
            return;
        }

        SessionReservationRequestContextWrapper requestContext =
                new SessionReservationRequestContextWrapper(requestDetails.context());
        HubError error = errorHttpResult.error;
        // Offline, gateway timeout, request timeout and connect failures count as network errors
        // and produce "error_connecting". Every other status code, or a null error, gives
        // "unknown_failure".
        boolean isNetworkError = false;
        if (error != null) {
            switch (error.getStatusCode()) {
                case DEVICE_OFFLINE:
                case GATEWAY_TIMEOUT:
                case NETWORK_REQUEST_TIMEOUT:
                case CONNECT_EXCEPTION:
                    isNetworkError = true;
                    break;
                default:
                    break;
            }
        }
        // Every error that gets past the guards logs the generic reason, whatever its network
        // classification.
        AnalyticsEngine.logSessionEnrollmentRequestError(TrackedParameterValue.EVENT_SCHEDULE_ITEM_REASON_GENERIC.toString(),
                requestContext.getReservationOperation(),
                requestContext.getSessionCapacityType(), requestContext.getSessionOid());

        String sessionOid = null;
        String scheduleItemOid = null;
        String errorCode;

        // "register" fills only sessionOid. "unregister" and any other operation fill only
        // scheduleItemOid, leaving the other id null in the synthetic response.
        switch (requestContext.getReservationOperation()) {
            case "register":
                errorCode = isNetworkError ? "error_connecting" : "unknown_failure";
                sessionOid = requestContext.getSessionOid();
                break;
            case "unregister":
            default:
                errorCode = isNetworkError ? "error_connecting" : "unknown_failure";
                // conserving the same structure, so the handler is agnostic to the operation
                scheduleItemOid = requestContext.getScheduleItemOid();
                break;
        }

        SessionReservationCompleteHandler handler = getReservationCompleteHandler(requestContext.getReservationOperation());
        // The synthetic response always has status "failed", so failures from the server and from
        // transport reach handleFailure with the same kind of response.
        handler.handleFailure(requestDetails,
                ReservationResponse.buildErrorReservationResponse(requestContext.getReservationOperation(),
                        "failed", sessionOid, scheduleItemOid, errorCode)
        );
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a context without an event id passes when no
     * event is selected either.
     */
    private boolean shouldProceed(HttpRequestDetails requestDetails) {
        SessionReservationRequestContextWrapper wrapper =
                new SessionReservationRequestContextWrapper(requestDetails.context());
        // event has been unselected, don't do anything
        if (!TextUtils.equals(wrapper.getEventOid(), Event.getSelectedEventOid())) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for an empty or null operation, with no log. An unrecognised non-empty
     * operation also returns null but logs a warning first.
     */
    SessionReservationCompleteHandler getReservationCompleteHandler(String operation) {
        if (!TextUtils.isEmpty(operation)) {
            switch (operation) {
                case "register":
                    return new SessionRegistrationCompleteHandler();
                case "unregister":
                    return new SessionUnregistrationCompleteHandler();
            }
            CCLogger.warn(TAG, "getReservationCompleteHandler", "unrecognized operation: " + operation);
        }
        return null;
    }
}
