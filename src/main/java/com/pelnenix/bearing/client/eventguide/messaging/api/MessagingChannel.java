/*
 * Models one messaging channel: a name, an event identifier and its member users, built either
 * from explicit values or from a server JSON object. The JSON constructor parses each user through
 * MessagingUser and keeps the parsed object, so MessagingSubscriptions can save it to disk and
 * later rebuild the same channel from it.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingChannel {

    private static final String TAG = MessagingChannel.class.getSimpleName();

    final List<MessagingUser> users = new ArrayList<>();

    String name;
    String eventOid;

    /**
     * Holds the object actually parsed (the inner "results" object when one was present), so a
     * saved copy reparses without unwrapping again; stays null for channels made with the value
     * constructor.
     */
    private JSONObject data;


    public MessagingChannel(String name, String eventOid, List<MessagingUser> users) {
        this.name = name;
        this.eventOid = eventOid;
        if (users != null)
            this.users.addAll(users);
    }

    public MessagingChannel(JSONObject channelJson) {
        buildChannelFromResult(channelJson);
    }

    private void buildChannelFromResult(JSONObject result) {
        try {
            data = result;

            if (data.has("results")) data = data.getJSONObject("results");

            // "channel_oid" takes precedence over "oid"; with neither present the name stays null,
            // which then becomes a null key in the subscriptions map.
            if (data.has("channel_oid")) {
                name = data.getString("channel_oid");
            } else if (data.has("oid")){
                name = data.getString("oid");
            }

            if (data.has("event_oid")) {
                eventOid = data.getString("event_oid");
            }

            // A missing "users" array throws here and is only logged: the name and event id
            // already read are kept and the user list stays empty.
            JSONArray channelUsers = data.getJSONArray("users");
            for (int i = 0; i < channelUsers.length(); i++) {
                JSONObject userResult = channelUsers.getJSONObject(i);

                if (userResult != null) {
                    MessagingUser user = new MessagingUser(userResult);
                    users.add(user);
                }
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "buildChannelFromResults", "Unable to build channel, result = " +
                    result, e);
        }
    }

    public String getName() {
        return name;
    }

    public List<MessagingUser> getUsers() {
        return users;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Answers from the first member whose oid matches: true only when that member's status is
     * BLOCKING; a caller who is not a member yields false.
     */
    public boolean isBlockedBy(String oid) {
        for (MessagingUser user : users) {
            if (oid.equals(user.getOid())) {
                return user.getStatus().equals(MessagingUser.Status.BLOCKING);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() +
                "{ name = " + this.name +
                ", eventOid = " + this.eventOid +
                ", users = " + this.users + " }";
    }

}
