package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

/**
 * A failed request: the server answered with an error status, or no answer came.
 */
public class ErrorHttpResult extends HttpResult {

    public final HubError error;

    public ErrorHttpResult(HubError error, int statusCode) {
        super(statusCode);
        this.error = error;
    }

    @Override
    public String toString() {
        return "ErrorHttpResult{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
