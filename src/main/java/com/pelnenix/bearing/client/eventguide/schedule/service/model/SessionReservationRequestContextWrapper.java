/*
 * Holds the context of one session reservation request as a JSON object, either built from its
 * identifiers or wrapping JSON received from elsewhere. Getters read fields with defaults. Setters
 * write polling and retry counters into that same object, so anything holding getJsonObject() sees
 * the counters, and they survive being passed on and rewrapped.
 */
package com.pelnenix.bearing.client.eventguide.schedule.service.model;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionReservationRequestContextWrapper {
    private final static String TAG = SessionReservationRequestContextWrapper.class.getSimpleName();

    private final JSONObject jsonObject;

    /**
     * Passing null for any argument leaves that key out, because org.json's put removes a mapping
     * whose value is null; the matching getter then returns the empty string. A JSONException is
     * logged, and the object keeps whatever keys were put before it.
     */
    public SessionReservationRequestContextWrapper(String metrics, String sessionOid, String scheduleItemOid, String eventOid,String operation, String sessionCapacityType) {
        jsonObject = new JSONObject();
        try {
            jsonObject.put("metrics", metrics);
            jsonObject.put("eventOid", eventOid);
            jsonObject.put("sessionOid", sessionOid);
            jsonObject.put("scheduleItemOid", scheduleItemOid);
            jsonObject.put("operation", operation);
            jsonObject.put("sessionCapacityType", sessionCapacityType);
        } catch (JSONException e) {
            CCLogger.error(TAG, "constructor", "Error initializing session reservation request context", e);
        }
    }

    public SessionReservationRequestContextWrapper(JSONObject json) {
        // A null argument becomes an empty object, so the getters never dereference null and
        // simply return their defaults.
        jsonObject = null == json ? new JSONObject() : json;
    }

    public String getScheduleItemOid() {
        // optString yields the empty string, not null, when the key is missing.
        return jsonObject.optString("scheduleItemOid");
    }

    public String getSessionOid() {
        return jsonObject.optString("sessionOid");
    }

    public String getEventOid() {
        return jsonObject.optString("eventOid");
    }

    public String getReservationOperation() {
        return jsonObject.optString("operation");
    }

    public String getSessionCapacityType() {
        return jsonObject.optString("sessionCapacityType");
    }

    public int getNthPolling(){
        // Counters read as 0 for a fresh context or for one whose JSON lacks the key.
        return jsonObject.optInt("nthPolling", 0);
    }

    public void setNthPolling(int count){
        try {
            jsonObject.putOpt("nthPolling", count);
        }catch (JSONException ignored){}
    }

    public int getNthExternalDependencyRetry(){
        return jsonObject.optInt("nthExDependencyErrorRetrying", 0);
    }

    public void setNthExternalDependencyRetry(int count){
        try {
            jsonObject.putOpt("nthExDependencyErrorRetrying", count);
        }catch (JSONException ignored){}

    }

    public int getNthErrorRetry() {
        return jsonObject.optInt("nthErrorRetrying", 0);
    }

    public void setNthErrorRetry(int count) {
        try {
            jsonObject.putOpt("nthErrorRetrying", count);
        }catch (JSONException ignored){}

    }

    /**
     * Zeroes both error counters but leaves nthPolling as it is.
     */
    public void resetDependencyErrorRetries() {
        try {
            jsonObject.putOpt("nthErrorRetrying", 0);
            jsonObject.putOpt("nthExDependencyErrorRetrying", 0);
        }catch (JSONException ignored){}
    }

    public JSONObject getJsonObject(){
        // Returns the backing field itself, so later setter calls show up in the returned object.
        return jsonObject;
    }

}
