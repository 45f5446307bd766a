/*
 * Keeps only a push notification's message text and creation time, and turns the pair into a small
 * JSON string and back so it can be stored and later checked for missing pushes. Instances come
 * from raw values, stored JSON, or a server EventNotification.
 */
package com.pelnenix.bearing.client.notifications.push;

import com.pelnenix.bearing.client.model.EventNotification;
import com.pelnenix.util.CCLogger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushNotificaion is a simple version of a server EventNotification used to consolidate the minimal
 * data we need to persist for checking missing Push Notifications
 */
public class PushNotification {

    private static final String TAG = PushNotification.class.getSimpleName();
    private String msg;
    private Date created;

    private static String MSG_KEY = "msg";
    private static String CREATE_KEY = "create";

    public PushNotification(String message, Date created) {
        this.msg = message;
        this.created = created;
    }

    /**
     * Reads text written by toString. A JSONException is only logged, so a missing "msg" leaves
     * both fields null, and a missing "create" leaves just the date null.
     */
    public PushNotification(String jsonString) {
        try {
            JSONObject jObject  = new JSONObject(jsonString);
            this.msg = jObject.getString(MSG_KEY);
            this.created = new Date(jObject.getLong(CREATE_KEY));
        } catch (JSONException e) {
            CCLogger.error(TAG, "Error parsing JSON");
        }
    }

    public PushNotification(EventNotification eventNotification) {
        this.msg = eventNotification.getEventMessage();
        this.created = eventNotification.getCreatedAt();
    }

    @Override
    public String toString() {
        // The date is written as epoch milliseconds. For example, message "Hi" created at 1000 ms
        // gives {"msg":"Hi","create":1000}, which the string constructor reads back.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(MSG_KEY, msg);
            jObject.put(CREATE_KEY, created.getTime());
        } catch (JSONException e){
            CCLogger.error(TAG, "Error creating JSON object");
        }
        return jObject.toString();
    }

    public String getMessage() {
        return msg;
    }
}
