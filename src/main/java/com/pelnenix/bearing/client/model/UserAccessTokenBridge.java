package com.pelnenix.bearing.client.model;

import android.webkit.JavascriptInterface;

/**
 * Exposes the user's access token and the selected event to a web page's JavaScript (as a JavaScript
 * interface of a WebView).
 */
public class UserAccessTokenBridge {

    /**
     * Any page loaded in a WebView that has this interface added can call this method.
     */
    @JavascriptInterface
    public String getAccessToken() {
        return User.getInstance().getAccessToken();
    }

    @JavascriptInterface
    public String getEventOid() {
        return Event.getSelectedEventOid();
    }
}
