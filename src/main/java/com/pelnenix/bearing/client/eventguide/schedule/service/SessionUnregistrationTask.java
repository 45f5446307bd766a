/*
 * Cancels a reservation by sending HTTP DELETE for the session's schedule item and routing the
 * answer to SessionReservationCallback. execute only reaches these methods when the item has a
 * non-empty oid.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

import org.json.JSONObject;

/**
 * Gives up the user's spot in a session: deletes the scheduled activity (the session's schedule item) on the server.
 */
public class SessionUnregistrationTask extends SessionReservationTask {

    public SessionUnregistrationTask(SessionSchedulingRequest request) {
        super(request);
    }

    @Override
    protected JSONObject buildSessionRequestJSONBody(Session session, ScheduleItem scheduleItem) {
        // A DELETE sends only the URL and the context, so there is no body.
        return null;
    }

    @Override
    protected String getRequestUrl(Session session, ScheduleItem scheduleItem) {
        // The builder is formatted through its toString, then "/" and the schedule item oid are
        // appended.
        return String.format("%s/%s", new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SESSION_UNREGISTRATION_URL),
                scheduleItem.getOid());
    }

    @Override
    protected void dispatch(String url, JSONObject body, JSONObject extraContext) {
        // SessionReservationCallback receives the answer.
        CompassHttpClient.getInstance().
                delete(url, body, extraContext).
                dispatch(SessionReservationCallback.class);
    }
}
