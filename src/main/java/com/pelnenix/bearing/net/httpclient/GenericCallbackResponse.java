package com.pelnenix.bearing.net.httpclient;

/**
 * An answer of a {@link GenericCallbackRequest}: status, headers and the body converted to T.
 */
public class GenericCallbackResponse<T> {

    public final int statusCode;
    public final HttpHeaders headers;
    public final T result;

    public GenericCallbackResponse(int statusCode, HttpHeaders headers, T result) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.result = result;
    }
}
