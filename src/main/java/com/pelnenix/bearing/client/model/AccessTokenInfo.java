package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token info the server gives at login, kept as JSON (in the app settings for an app level login, in
 * the event's user profile for an event level one): the access token, the user's ident and, for a login
 * limited to one event, that event's oid.
 */
public class AccessTokenInfo {

    private final JSONObject tokenInfo;

    /**
     * @param tokenInfoJson the token info as JSON text
     * @throws JSONException when the text is missing or is no JSON object
     */
    public AccessTokenInfo(String tokenInfoJson) throws JSONException {
        if (TextUtils.isEmpty(tokenInfoJson)) {
            throw new JSONException("No token info");
        }
        tokenInfo = new JSONObject(tokenInfoJson);
    }

    public AccessTokenInfo(JSONObject tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * @return the access token, or null when the info has none
     */
    public String getAccessToken() {
        return tokenInfo.isNull("access_token") ? null : tokenInfo.optString("access_token");
    }

    public String getIdent() {
        return tokenInfo.optString("user_ident");
    }

    /**
     * @return the oid of the only event the login is valid for, or "" for an app level login
     */
    public String getLimitedTo() {
        return tokenInfo.optString("limited_to");
    }

    public void setLimitedTo(String eventOid) {
        try {
            tokenInfo.put("limited_to", eventOid);
        } catch (JSONException e) {
            // Not thrown: the key is a constant
        }
    }

    /**
     * @return whether the login is limited to one event
     */
    public boolean isEventLevelUser() {
        return !TextUtils.isEmpty(getLimitedTo());
    }

    /**
     * @return the token info as JSON text, as it is stored
     */
    @Override
    public String toString() {
        return tokenInfo.toString();
    }
}
