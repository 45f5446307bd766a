package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;

/**
 * The outcome of a synchronous request of {@link CompassSyncVolleyClient}: the parsed body (if
 * any), the status, the error (null on success) and the response headers.
 */
public class CompassHttpResult {

    private final Result result;
    private final int statusCode;
    private final HubError error;
    private final HttpHeaders headers;

    public CompassHttpResult(Result result, int statusCode, HubError error, HttpHeaders headers) {
        this.result = result;
        this.statusCode = statusCode;
        this.error = error;
        this.headers = headers;
    }

    public Result getResult() {
        return result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HubError getError() {
        return error;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * @return whether the request failed
     */
    public boolean isError() {
        return error != null;
    }

    /**
     * @return whether the response had a body
     */
    public boolean hasData() {
        return result != null;
    }
}
