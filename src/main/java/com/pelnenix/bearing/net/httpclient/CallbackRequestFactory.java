/*
 * Builds a NetworkQueue.CallbackRequest whose Volley listeners forward to an
 * HttpClientResultCallback. Successes pass status code, headers and result straight through;
 * failures become a HubError, where a response with status 403 maps to ERROR_PROCESSING_ITEM, 401
 * to UNAUTHORIZED_REQUEST and any other to GENERIC_EXCEPTION, while a failure with no response
 * maps to DEVICE_OFFLINE for NoConnectionError and GENERIC_EXCEPTION otherwise. The context JSON
 * is sent as the request body.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.global.service.HubError;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class CallbackRequestFactory {

    public static NetworkQueue.CallbackRequest createRequest(int method, String url, final HttpClientResultCallback delegate, JSONObject context) {

        NetworkQueue.CallbackRequest request;
        Response.Listener<CallbackResponse> listener = new Response.Listener<CallbackResponse>() {

            @Override
            public void onResponse(CallbackResponse response) {

                // A null delegate or null response drops the result without notice.
                if (delegate != null && response != null) {

                    delegate.didFinishRequest(response.statusCode, response.headers, response.result);

                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (delegate == null) {
                    return;
                }

                HubError hubError = new HubError();
                // Headers and Volley's message are copied only when a response arrived; e.g. a 401
                // carries its headers and gets UNAUTHORIZED_REQUEST.
                if (error != null && null != error.networkResponse) {
                    HttpHeaders headers = new HttpHeaders();
                    headers.setAll(error.networkResponse.headers);
                    hubError.setHeaders(headers);
                    hubError.setHubErrorMessage(error.getMessage());

                    if (HttpURLConnection.HTTP_FORBIDDEN == error.networkResponse.statusCode) {
                        hubError.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
                    } else if (HttpURLConnection.HTTP_UNAUTHORIZED == error.networkResponse.statusCode) {
                        hubError.setStatusCode(HubError.HubErrorCode.UNAUTHORIZED_REQUEST);
                    } else {
                        hubError.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
                    }
                } else {
                    // With no response at all, NoConnectionError is reported as the device being
                    // offline, and the message is always the fixed "Unknown error".
                    if (error instanceof NoConnectionError) {
                        hubError.setStatusCode(HubError.HubErrorCode.DEVICE_OFFLINE);
                    } else {
                        hubError.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
                    }
                    hubError.setHubErrorMessage("Unknown error");
                }
                delegate.didFinishWithError(hubError);
            }
        };

        // A null context sends no body.
        String body = null;
        if (context != null) {
            body = (context instanceof JSONObject) ? JSONObjectInstrumentation.toString(context)
                    : context.toString();
        }
        request = new NetworkQueue.CallbackRequest(method, url, body, listener, errorListener);

        return request;
    }

}
