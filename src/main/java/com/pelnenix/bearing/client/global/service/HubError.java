/*
 * Turns a failed Volley request into one error with a HubErrorCode, a message, response headers
 * and the cause: fromException picks the code from the error's type, then from the HTTP status,
 * and takes the message from the response body or else the exception's own message. getMessage
 * returns that message instead of the Exception superclass message.
 */
package com.pelnenix.bearing.client.global.service;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

import java.net.HttpURLConnection;

/**
 * An error of a request to the app's servers: what went wrong ({@link HubErrorCode}), the server's
 * message (or the local one), the response headers and the exception behind it.
 */
public class HubError extends Exception {

    /**
     * fromException sets each of these but GENERIC_EXCEPTION, which is the default, and
     * IMAGE_UPLOAD_TIMEOUT, which only setStatusCode can give.
     */
    public enum HubErrorCode {
        GENERIC_EXCEPTION,
        CONNECT_EXCEPTION,
        DEVICE_OFFLINE,
        NETWORK_REQUEST_TIMEOUT,
        GATEWAY_TIMEOUT,
        UNAUTHORIZED_REQUEST,
        ITEM_NOT_FOUND,
        ERROR_PROCESSING_ITEM,
        IMAGE_UPLOAD_TIMEOUT
    }

    private HubErrorCode statusCode = HubErrorCode.GENERIC_EXCEPTION;
    private String hubErrorMessage;
    private HttpHeaders headers;
    private Exception exception;

    public HubError() {
        super();
    }

    /**
     * Makes the error of a failed Volley request.
     */
    public static HubError fromException(VolleyError volleyError) {
        HubError error = new HubError();
        error.setException(volleyError);

        // A null error yields the default code, no message, no headers and a null cause.
        if (volleyError == null) {
            return error;
        }

        // The type checks come first, so a timeout or no-connection error gets its code and no
        // headers or body message even if it carries a response.
        if (volleyError instanceof TimeoutError) {
            error.setStatusCode(HubErrorCode.NETWORK_REQUEST_TIMEOUT);
        } else if (volleyError instanceof NoConnectionError) {
            error.setStatusCode(HubErrorCode.DEVICE_OFFLINE);
        } else if (volleyError.networkResponse != null) {
            // Example: 401 gives UNAUTHORIZED_REQUEST, 404 ITEM_NOT_FOUND, 408
            // NETWORK_REQUEST_TIMEOUT, 504 GATEWAY_TIMEOUT; any other status, such as 403 or 500,
            // gives ERROR_PROCESSING_ITEM.
            switch (volleyError.networkResponse.statusCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    error.setStatusCode(HubErrorCode.UNAUTHORIZED_REQUEST);
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    error.setStatusCode(HubErrorCode.ITEM_NOT_FOUND);
                    break;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    error.setStatusCode(HubErrorCode.NETWORK_REQUEST_TIMEOUT);
                    break;
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    error.setStatusCode(HubErrorCode.GATEWAY_TIMEOUT);
                    break;
                default:
                    error.setStatusCode(HubErrorCode.ERROR_PROCESSING_ITEM);
                    break;
            }
            HttpHeaders headers = new HttpHeaders();
            headers.setAll(volleyError.networkResponse.headers);
            error.setHeaders(headers);
            if (volleyError.networkResponse.data != null && volleyError.networkResponse.data.length > 0) {
                // The whole body becomes the message as raw text, decoded with the platform
                // default charset (UTF-8 on Android); a JSON error body stays unparsed.
                error.setHubErrorMessage(new String(volleyError.networkResponse.data));
            }
        } else {
            // Any other error without a response counts as a failed connection.
            error.setStatusCode(HubErrorCode.CONNECT_EXCEPTION);
        }

        // An empty or missing body falls back to the exception's localized message, which may
        // itself be null.
        if (error.getHubErrorMessage() == null) {
            error.setHubErrorMessage(volleyError.getLocalizedMessage());
        }
        return error;
    }

    public HubErrorCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(HubErrorCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getHubErrorMessage() {
        return hubErrorMessage;
    }

    public void setHubErrorMessage(String hubErrorMessage) {
        this.hubErrorMessage = hubErrorMessage;
    }

    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * The no-argument constructor gives the superclass no message, so this override is what
     * callers see; toString likewise leaves out headers and cause.
     */
    @Override
    public String getMessage() {
        return hubErrorMessage;
    }

    @Override
    public String toString() {
        return "HubError{statusCode=" + statusCode + ", message=" + hubErrorMessage + "}";
    }
}
