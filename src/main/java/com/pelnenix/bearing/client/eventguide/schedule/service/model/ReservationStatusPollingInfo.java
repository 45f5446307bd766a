package com.pelnenix.bearing.client.eventguide.schedule.service.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How to follow a pending session reservation: the url of its status, the delays (in milliseconds) of the polls
 * to make, and when the request expires (epoch milliseconds)
 */
public class ReservationStatusPollingInfo {

    private final String statusUrl;
    private final long[] statusPollSchedule;
    private final long expiresAt;

    ReservationStatusPollingInfo(JSONObject json) {
        statusUrl = json.optString("status_url", null);
        JSONArray schedule = json.optJSONArray("status_poll_schedule");
        statusPollSchedule = new long[schedule != null ? schedule.length() : 0];
        for (int i = 0; i < statusPollSchedule.length; i++) {
            statusPollSchedule[i] = schedule.optLong(i);
        }
        expiresAt = json.optLong("expires_at", Long.MAX_VALUE);
    }

    public String getStatusUrl() {
        return statusUrl;
    }

    public long[] getStatusPollSchedule() {
        return statusPollSchedule;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
