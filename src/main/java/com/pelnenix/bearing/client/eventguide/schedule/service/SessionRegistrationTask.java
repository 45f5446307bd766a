/*
 * Sends a session registration request by overriding hooks of SessionReservationTask. The body
 * carries only the session oid under "activity_oid", and the URL is the fixed registration
 * endpoint. The request is posted with its extra context, and the result is handled by
 * SessionReservationCallback.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRegistrationTask extends SessionReservationTask {
    private final static String TAG = SessionRegistrationTask.class.getSimpleName();

    public SessionRegistrationTask(SessionSchedulingRequest request) {
        super(request);
    }

    @Override
    protected JSONObject buildSessionRequestJSONBody(Session session, ScheduleItem scheduleActivity) {
        JSONObject requestBody = new JSONObject();

        // If the put fails, the error is logged and the body is returned without the oid.
        try {
            requestBody.put("activity_oid", session.getOid());
        } catch (JSONException e) {
            CCLogger.error(TAG, "buildSessionRequestJSONBody", "Error adding activity oid to request body", e);
        }

        return requestBody;
    }

    @Override
    protected String getRequestUrl(Session session, ScheduleItem scheduleItem) {
        // Both arguments are ignored, so every session goes to the same endpoint.
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SESSION_REGISTRATION_URL).toString();
    }

    @Override
    protected void dispatch(String url, JSONObject body, JSONObject extraContext) {
        // The handler is the base SessionReservationCallback, not the poll-retrying subclass.
        CompassHttpClient.getInstance().
                post(url, body, extraContext).
                dispatch(SessionReservationCallback.class);
    }

}
