package com.pelnenix.bearing.net.httpclient;

import org.json.JSONObject;

/**
 * What is needed to send a request again: method, URL, body, and the context the caller attached
 * to it for its callback.
 */
public interface HttpRequestDetails {

    /**
     * @return the method, one of {@link com.android.volley.Request.Method}
     */
    int httpMethod();

    String url();

    JSONObject body();

    /**
     * @return the context the caller attached to the request, or null
     */
    <T> T context();
}
