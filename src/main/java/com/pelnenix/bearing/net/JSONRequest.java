package com.pelnenix.bearing.net;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingAPI;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingUser;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A messaging block request, from the body of a {@code MessageRequestModel} (the user and the other
 * users of the conversation): blocks (request code 300) or, when the user is blocking already (301), unblocks the user's
 * channel with those users through {@link MessagingAPI#block}. Call {@link #execute()} off the main thread.
 */
public class JSONRequest {

    private static final String TAG = JSONRequest.class.getSimpleName();

    public static final int REQ_ERR_SUCCESS = 100;
    public static final int REQ_ERR_ERROR = 101;

    private static final int REQUEST_UNBLOCK = 301;

    private final JSONObject body;
    private final int requestCode;

    public JSONRequest(JSONObject body, int requestCode) {
        this.body = body;
        this.requestCode = requestCode;
    }

    /**
     * @return {@link #REQ_ERR_SUCCESS} if the server accepted the request, else {@link #REQ_ERR_ERROR}
     */
    public int execute() throws JSONException {
        List<String> oids = new ArrayList<>(Arrays.asList(body.getString("users").split(",")));
        String blocked = oids.get(0);
        oids.add(body.getString("user_oid"));
        // the user's channels as the server has them now (a conversation may be newer than the cached channels)
        MessagingSubscriptions subscriptions = new MessagingAPI().getSubscriptions();
        for (MessagingChannel channel : (subscriptions != null ? subscriptions.getChannels()
                : new MessagingSubscriptions().readChannels()).values()) {
            List<String> members = new ArrayList<>();
            for (MessagingUser user : channel.getUsers()) {
                members.add(user.getOid());
            }
            if (members.size() == oids.size() && members.containsAll(oids)) {
                return new MessagingAPI().block(channel.getName(), blocked, requestCode != REQUEST_UNBLOCK)
                        ? REQ_ERR_SUCCESS : REQ_ERR_ERROR;
            }
        }
        CCLogger.warn(TAG, "execute", "no channel with users " + oids);
        return REQ_ERR_ERROR;
    }
}
