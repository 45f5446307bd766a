/*
 * Represents one channel member as an oid and a membership status parsed from a JSON object, with
 * the status string mapped onto the Status enum.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingUser {

    private static final String TAG = MessagingUser.class.getSimpleName();

    private String oid;
    private Status status;

    public MessagingUser(JSONObject result) {
        buildUserFromResult(result);
    }

    /**
     * Fields are set in order, so a missing "oid" leaves both null, while a missing "status"
     * leaves the oid set and the status null rather than UNKNOWN; failures are logged, not thrown.
     */
    private void buildUserFromResult(JSONObject result) {
        try {
            setOid(result.getString("oid"));
            setStatus(result.getString("status"));
        } catch (JSONException e) {
            CCLogger.log(TAG, "buildUserFromResult", "Unable to build user from result = " + result);
        }
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = Status.fromValue(status);
    }

    public enum Status {
        BLOCKING("blocking"),
        DISABLED("disabled"),
        ENABLED("enabled"),
        UNKNOWN("unknown");

        String value;
        Status(String value) { this.value = value; }
        public String getValue() { return value; }
        /**
         * Matching is exact and case-sensitive: "Blocking", any unlisted string and null all map
         * to UNKNOWN, and "unknown" itself reaches UNKNOWN through the final fallback.
         */
        public static Status fromValue(String value) {
            if (value == null) { return UNKNOWN; }
            if (value.equals(ENABLED.getValue())) { return ENABLED; }
            if (value.equals(BLOCKING.getValue())) { return BLOCKING; }
            if (value.equals(DISABLED.getValue())) { return DISABLED; }
            return UNKNOWN;
        }
    }

}
