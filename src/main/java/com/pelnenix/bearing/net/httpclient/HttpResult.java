package com.pelnenix.bearing.net.httpclient;

/**
 * The outcome of an {@link HttpRequest}: a {@link JsonHttpResult} when the server answered with
 * success, an {@link ErrorHttpResult} otherwise.
 */
public abstract class HttpResult {

    /**
     * The HTTP status of the answer (0 when no answer came).
     */
    public final int statusCode;

    protected HttpResult(int statusCode) {
        this.statusCode = statusCode;
    }
}
