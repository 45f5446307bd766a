package com.pelnenix.bearing.net.httpclient;

/**
 * An answer handed to an {@link HttpClientResultCallback}: status, headers and the body as text.
 */
public class CallbackResponse {

    public final int statusCode;
    public final HttpHeaders headers;
    public final String result;

    public CallbackResponse(int statusCode, HttpHeaders headers, String result) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.result = result;
    }
}
