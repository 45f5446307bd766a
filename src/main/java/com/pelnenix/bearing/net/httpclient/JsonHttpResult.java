package com.pelnenix.bearing.net.httpclient;

import org.json.JSONObject;

/**
 * A successful answer. A top-level JSON array is found under the key "array"; an empty body
 * gives a null {@link #json}.
 */
public class JsonHttpResult extends HttpResult {

    public final JSONObject json;

    public JsonHttpResult(JSONObject json, int statusCode) {
        super(statusCode);
        this.json = json;
    }
}
