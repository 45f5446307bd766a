package com.pelnenix.bearing.client.eventguide.schedule.service.model;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a session registration or unregistration request:
 * <pre>
 * { "operation": "register"|"unregister", "status": "success"|"pending"|"failed"|"expired",
 *   "activity_oid": ..., "schedule_item_oid": ..., "errors": [ { "code": ... } ],
 *   "poll": { "status_url": ..., "status_poll_schedule": [ ms, ... ], "expires_at": ms },
 *   "schedule_item": { ... } }
 * </pre>
 */
public class ReservationResponse {

    private static final String TAG = ReservationResponse.class.getSimpleName();

    private final JSONObject json;

    public ReservationResponse(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * A failure made on the device (no answer from the server), carrying the error code
     */
    public static ReservationResponse buildErrorReservationResponse(String operation, String status, String sessionOid,
                                                                    String scheduleItemOid, String errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("operation", operation);
            json.put("status", status);
            json.put("activity_oid", sessionOid);
            json.put("schedule_item_oid", scheduleItemOid);
            json.put("errors", new JSONArray().put(new JSONObject().put("code", errorCode)));
        } catch (JSONException e) {
            CCLogger.error(TAG, "buildErrorReservationResponse", "could not build the error response", e);
        }
        return new ReservationResponse(json);
    }

    public String getRequestStatus() {
        return json.optString("status", "");
    }

    public String getSessionOid() {
        return json.optString("activity_oid", null);
    }

    public JSONArray getErrors() {
        return json.optJSONArray("errors");
    }

    /**
     * @return how to poll a pending request, or null when the answer has none
     */
    public ReservationStatusPollingInfo getPollInfo() {
        JSONObject poll = json.optJSONObject("poll");
        return poll != null ? new ReservationStatusPollingInfo(poll) : null;
    }

    /**
     * @return the schedule item the server made for the session, or null when it sent none
     */
    public ScheduleItem getScheduleActivity() {
        JSONObject item = json.optJSONObject("schedule_item");
        if (item == null) {
            return null;
        }
        return (ScheduleItem) AggregateDeserializer.fromPropertyJSON(ScheduleItem.class, "schedule_item", item);
    }
}
