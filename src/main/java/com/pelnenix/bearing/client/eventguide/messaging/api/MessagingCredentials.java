/*
 * Pulls the publish, subscribe and auth keys out of the "credentials" object of a subscriptions
 * result and exposes them through getters.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingCredentials {

    private static final String TAG = MessagingCredentials.class.getSimpleName();

    private String publishKey;
    private String subscribeKey;
    private String authKey;

    public MessagingCredentials(JSONObject result) {
        buildCredentialsFromResult(result);
    }

    /**
     * Expects the inner results object, not the raw response. Keys are read in order, so a missing
     * one leaves it and every later key null, and a missing "credentials" object leaves all three
     * null; the failure is logged without the exception.
     */
    private void buildCredentialsFromResult(JSONObject result) {
        try {
            JSONObject credentialsJson = result.getJSONObject("credentials");

            publishKey = credentialsJson.getString("publish_key");
            subscribeKey = credentialsJson.getString("subscribe_key");
            authKey = credentialsJson.getString("auth_key");

        } catch (JSONException e) {
            CCLogger.error(TAG, "buildCredentialsFromJson", "Unable to build credentials, result = " +
                    result);
        }
    }

    public String getPublishKey() {
        return publishKey;
    }

    public String getSubscribeKey() {
        return subscribeKey;
    }

    public String getAuthKey() {
        return authKey;
    }

    @Override
    public String toString() {
        return super.toString() +
                "{ publishKey = " + this.publishKey +
                ", subscribeKey = " + this.subscribeKey +
                ", authKey = " + this.authKey + " }";
    }

}
