package com.pelnenix.bearing.client.eventguide.messaging.model;

import android.content.Context;

import com.pelnenix.bearing.client.model.UserPermission;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a request of the user to the messaging server about other users (such as blocking or
 * unblocking their messages): who asks, what is asked, for whom, from which app.
 */
public class MessageRequestModel
{
    private final String userOid;
    private final String userHash;
    private final String appId;
    private final UserPermission permission;
    private final String users;

    /**
     * @param users the messaging ids of the users concerned, joined
     */
    public MessageRequestModel( String userOid, String userHash, Context context, UserPermission permission, String users )
    {
        this.userOid = userOid;
        this.userHash = userHash;
        this.appId = context.getPackageName();
        this.permission = permission;
        this.users = users;
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put( "user_oid", userOid );
        json.put( "hash", userHash );
        json.put( "app_id", appId );
        json.put( "permission", permission.name().toLowerCase( Locale.US ) );
        json.put( "users", users );
        return json;
    }
}
