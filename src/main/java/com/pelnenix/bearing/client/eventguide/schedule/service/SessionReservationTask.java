/*
 * Prepares the local schedule item for a session reservation or its cancellation, then hands the
 * request to a subclass for sending. execute looks up the session by the request's oid, creates or
 * updates the session's schedule item, and builds a context carrying the session, schedule item
 * and event oids. It then asks the subclass for the URL and body and passes all three to dispatch.
 * Afterwards it broadcasts "sessionsPending" and logs the action to analytics. Any failure before
 * dispatch ends in request.onRequestFailed() with nothing sent.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.eventguide.schedule.service.model.SessionReservationRequestContextWrapper;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;

import org.json.JSONObject;

/**
 * Sends a session reservation (or its cancellation) to the server. The local schedule item of the session is
 * marked pending meanwhile; {@link SessionReservationCallback} handles the answer (and polls while it is pending).
 */
public abstract class SessionReservationTask {

    /**
     * Supplies the session oid, the adding flag, the event oid and the action context, and
     * receives the failure callback.
     */
    private final SessionSchedulingRequest request;

    protected SessionReservationTask(SessionSchedulingRequest request) {
        this.request = request;
    }

    public void execute() {
        // With no local session there is nothing to schedule, so the request fails before any save
        // or send.
        Session session = SyncObject.findFirstByOid(Session.class, request.getSessionOid());
        if (session == null) {
            request.onRequestFailed();
            return;
        }

        // The same word goes into the request context and into the analytics event.
        String operation = request.isAdding() ? "register" : "unregister";
        ScheduleItem scheduleItem = ScheduleItem.findWithRecordOid(session.getOid());
        if (request.isAdding()) {
            // A session with no schedule item yet gets a new one, linked to the session's oid
            // under the "activities" table.
            if (scheduleItem == null) {
                scheduleItem = new ScheduleItem();
                scheduleItem.setEntityRecordOid(session.getOid());
                scheduleItem.setEntityTableName("activities");
            }
            // Name, location and start and end dates are copied from the session on every
            // registration, so a reused item picks up the session's current values.
            scheduleItem.setName(session.getName());
            scheduleItem.setLocation(session.getLocationName());
            scheduleItem.copyDateValueFromSyncObject(session, "start_datetime", "start_datetime");
            scheduleItem.copyDateValueFromSyncObject(session, "end_datetime", "end_datetime");
            scheduleItem.setRegistrationStatus(ScheduleItem.RegistrationStatus.pending_registration.name());
            scheduleItem.saveWithStatus(ScheduleItem.Status.added);
        } else {
            // Unregistering needs an existing item, so a missing one fails the request.
            if (scheduleItem == null) {
                request.onRequestFailed();
                return;
            }
            if (TextUtils.isEmpty(scheduleItem.getOid())) {
                // never reached the server: nothing to give up there
                scheduleItem.delete();
                // This path returns before dispatch, so no "sessionsPending" broadcast and no
                // analytics are sent.
                SessionRegistrationState.sendBroadcast("sessionsRemoved", session.getOid());
                return;
            }
            // The unregistration complete handler later deletes the item on success, or sets it
            // back to registered on failure.
            scheduleItem.setRegistrationStatus(ScheduleItem.RegistrationStatus.pending_unregistration.name());
            scheduleItem.save();
        }

        // The action context's text, or null when the request has none.
        String metrics = request.getActionContext() == null ? null : request.getActionContext().toString();
        // The unregistration complete handler rebuilds a wrapper from the request's context to
        // read these oids back.
        SessionReservationRequestContextWrapper requestContext = new SessionReservationRequestContextWrapper(metrics,
                session.getOid(), scheduleItem.getOid(), request.getEventOid(), operation, session.getCapacityType());

        // Java evaluates these arguments left to right: the URL first, then the body, then the
        // context JSON.
        dispatch(getRequestUrl(session, scheduleItem), buildSessionRequestJSONBody(session, scheduleItem),
                requestContext.getJsonObject());

        SessionRegistrationState.sendBroadcast("sessionsPending", session.getOid());
        AnalyticsEngine.logSessionEnrollmentAction(request.getActionContext(), operation, session.getCapacityType(),
                session.getOid());
    }

    /**
     * Body of the request, built from the session and its item; may be null when the request sends
     * none.
     */
    protected abstract JSONObject buildSessionRequestJSONBody(Session session, ScheduleItem scheduleItem);

    /**
     * Full URL of the request, built from the session and its schedule item.
     */
    protected abstract String getRequestUrl(Session session, ScheduleItem scheduleItem);

    /**
     * Sends the request; extraContext is the serialized request context.
     */
    protected abstract void dispatch(String url, JSONObject body, JSONObject extraContext);
}
