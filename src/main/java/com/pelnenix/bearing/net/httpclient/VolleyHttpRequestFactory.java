/*
 * Sends HTTP requests through a shared Volley queue and turns replies and failures into HttpResult
 * values. The factory method wraps the call's parameters in a VolleyHttpRequest. That request
 * builds a VolleyRequest with the standard and caller headers, optional immediate priority, no
 * caching and a single 8000 ms attempt. It then either blocks on a future (waitForResponse) or
 * passes results to callback handlers (dispatch). Successful bodies are parsed into JSON by
 * parseNetworkResponse, and errors in both paths are mapped by processVolleyError into an
 * ErrorHttpResult carrying a HubError code.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class VolleyHttpRequestFactory extends CompassHttpRequestFactory {

    private static final String TAG = VolleyHttpRequestFactory.class.getSimpleName();

    /**
     * A JSON request whose parsed response type is HttpResult; its headers start from
     * NetworkQueue's standard set and the caller's headers are merged over them.
     */
    private static class VolleyRequest extends JsonRequest<HttpResult> {
        private Map<String, String> headers;
        private Priority priority;

        public VolleyRequest(int method, String url, String requestBody,
                             Response.Listener<HttpResult> listener,
                             Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
            headers = NetworkQueue.insertStandardHeaders(null);
        }

        /**
         * putAll lets caller values replace standard headers with the same key; the null branch
         * covers insertStandardHeaders returning null.
         */
        public void addHeaders(Map<String, String> headers) {
            if (this.headers == null) {
                this.headers = new HashMap<String, String>(headers);
            } else {
                this.headers.putAll(headers);
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        /**
         * Overrides the priority of this request.
         */
        public void setPriority(Priority higherPriority) {
            this.priority = higherPriority;
        }

        /**
         * Returns a Priority ranking for this Request.
         */
        @Override
        public Priority getPriority() {
            // With no override set, Volley's default priority is used.
            return (priority == null ? super.getPriority() : priority);
        }


        @Override
        protected Response<HttpResult> parseNetworkResponse(NetworkResponse response) {
            // The response is rewritten first so the charset parsed on the next line reflects
            // NetworkQueue's fallback handling.
            response = NetworkQueue.modifyCharsetWithUtf8Fallback(response);
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                JSONObject json = null;
                    /**
                     * 500 error from the server that returns empty body will cause JSONException
                     */
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONTokener tokener = new JSONTokener(jsonString);
                    Object nextValue = tokener.nextValue();
                    // A top-level scalar such as 42 or "ok" matches neither branch, so json stays
                    // null and the response still succeeds with a null body.
                    if (nextValue instanceof JSONObject) {
                        json = (JSONObject) nextValue;
                    } else if (nextValue instanceof JSONArray) {
                        // Top-level arrays are wrapped in an object under the "array" key
                        json = new JSONObject();
                        json.put("array", nextValue);
                    }
                }
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAll(response.headers);

                // The status code is kept alongside the JSON, so a 204 with an empty body yields a
                // result with null json and code 204.
                HttpResult rslt = new JsonHttpResult(json, response.statusCode);
                return Response.success(rslt,
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (JSONException | UnsupportedEncodingException e) {
                // Malformed JSON or an unknown charset becomes a ParseError with no
                // networkResponse, so processVolleyError later reports it as status 500 with
                // ERROR_PROCESSING_ITEM.
                return Response.error(new ParseError(e));
            }
        }

    }

    private static class VolleyHttpRequest extends HttpRequest {

        VolleyHttpRequest(int method, String fullUrl,
                          Map<String, String> headers, JSONObject body, JSONObject cacheParams) {
            super(method, fullUrl, headers, body, cacheParams);
        }

        private void addRequest(Response.Listener<HttpResult> listener,
                                Response.ErrorListener errorListener) {
            VolleyRequest volleyRequest = new VolleyRequest(httpMethod(), url(),
                    useableBody(body()), listener, errorListener);
            volleyRequest.addHeaders(headers());
            if (isHighPriority()) {
                volleyRequest.setPriority(Request.Priority.IMMEDIATE);
            }
            // Caching is off, so each call goes to the network.
            volleyRequest.setShouldCache(false);

            // Timeout is 500 * 16 = 8000 ms with zero retries, so exactly one attempt is made;
            // waitForResponse waits 8001 ms, one millisecond longer.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 16,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NetworkQueue.getInstance().addToRequestQueue(volleyRequest);
        }

        private String useableBody(JSONObject body) {
            String useableBody = "";
            // A body is sent only for methods other than GET and DELETE; otherwise the request
            // body is the empty string.
            if (body != null && (httpMethod() != Request.Method.GET && httpMethod() != Request.Method.DELETE)) {
                if (!(body instanceof JSONObject)) {
                    useableBody = body.toString();
                } else {
                    useableBody = JSONObjectInstrumentation.toString((JSONObject)body);
                }
            }
            return useableBody;
        }

        @Override
        public HttpResult waitForResponse() {
            HttpResult result = null;
            // The future serves as both listener and error listener, so get either returns the
            // parsed result or throws an ExecutionException wrapping the VolleyError.
            RequestFuture<HttpResult> future = RequestFuture.newFuture();
            addRequest(future, future);
            try {
                result = future.get(8001L, TimeUnit.MILLISECONDS);
                // A null result is turned into an ERROR_PROCESSING_ITEM error with status 0, so
                // this method never returns null.
                if (result == null) {
                    HubError error = new HubError();
                    error.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
                    result = new ErrorHttpResult(error, 0);
                }
            } catch (TimeoutException e) {
                // The future's own timeout is wrapped as a TimeoutError with the original cause,
                // which processVolleyError maps to NETWORK_REQUEST_TIMEOUT.
                VolleyError error = new TimeoutError();
                error.initCause(e);
                result = processVolleyError(error);
            } catch (InterruptedException | ExecutionException e) {

                Throwable current = e;
                // Walks the cause chain to the first VolleyError, e.g. ExecutionException then
                // ParseError yields the ParseError; if none is found the original exception is
                // wrapped, giving status 500.
                while (current.getCause() != null && !(current instanceof VolleyError)) {
                    current = current.getCause();
                }
                result = processVolleyError((current instanceof VolleyError) ? (VolleyError) current :
                        new VolleyError(e));
            }
            return result;
        }

        private ErrorHttpResult processVolleyError(VolleyError e) {
            HubError error = new HubError();
            // 500 stays the status when Volley supplied no network response, as with a
            // NoConnectionError or a client-side timeout.
            int statusCode = 500;
            String jsonString = null;

            if (e.networkResponse != null) {
                statusCode = e.networkResponse.statusCode;
                HttpHeaders headers = new HttpHeaders();
                headers.setAll(e.networkResponse.headers);
                error.setHeaders(headers);
                if(e.networkResponse.data != null){
                    // The raw error body is decoded with the platform default charset and later
                    // used as the error message.
                    jsonString = new String(e.networkResponse.data);
                }
            }

            // Timeout and offline checks run before the status-code switch, so they take
            // precedence even when a response with a status exists.
            if (e.getCause() instanceof TimeoutException || e instanceof TimeoutError) {
                error.setStatusCode(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT);
            } else if (e instanceof NoConnectionError) {
                error.setStatusCode(HubError.HubErrorCode.DEVICE_OFFLINE);
            } else {
                HubError.HubErrorCode hubErrorCode;
                switch (statusCode){
                    case 401: {
                        hubErrorCode = HubError.HubErrorCode.UNAUTHORIZED_REQUEST;
                        // The unauthorized broadcast goes out only when token expiration is
                        // enabled, the secure login flow is disabled and a user is authenticated,
                        // so in-app receivers can react to an expired session.
                        if (ApplicationSettings.isFeatureEnabled("access_token_expiration")
                            && !ApplicationSettings.isFeatureEnabled("secure_login_flow")
                            && AuthenticationHelper.isAuthenticated()) {
                            Intent intent = new Intent("com.pelnenix.userUnauthorized");
                            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
                        }
                        break;
                    }
                    case 408: {
                        hubErrorCode = HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT;
                        break;
                    }
                    case 504: {
                        hubErrorCode = HubError.HubErrorCode.GATEWAY_TIMEOUT;
                        break;
                    }
                    default: {
                        hubErrorCode = HubError.HubErrorCode.ERROR_PROCESSING_ITEM;
                        break;
                    }
                }
                error.setStatusCode(hubErrorCode);
            }

            // Falls back to the exception's localized message when there is no body or it is
            // empty.
            if (TextUtils.isEmpty(jsonString)) {
                error.setHubErrorMessage(e.getLocalizedMessage());
            } else {
                error.setHubErrorMessage(jsonString);
            }

            error.setException(e);
            // The status is the HTTP code from the response, or 500 when there was none.
            return new ErrorHttpResult(error, statusCode);
        }

        @Override
        public void dispatch(Class<? extends HttpDispatch.Callback> clazz) {
            // A null callback class defaults to the base Callback type.
            if (clazz == null) {
                clazz = HttpDispatch.Callback.class;
            }
            final Class<? extends HttpDispatch.Callback> finalClass = clazz;
            addRequest(new Response.Listener<HttpResult>() {
                @Override
                public void onResponse(HttpResult result) {
                    // The cast holds because parseNetworkResponse builds its success results as
                    // JsonHttpResult.
                    handleSuccess(finalClass, (JsonHttpResult) result);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    handleError(finalClass, processVolleyError(e));
                }
            });
        }
    }

    /**
     * Each call returns a new, unsent request; nothing reaches the queue until waitForResponse or
     * dispatch is called.
     */
    @Override
    public HttpRequest factory(int method, String fullUrl,
                               Map<String, String> headers, JSONObject body, JSONObject cacheParams) {
        return new VolleyHttpRequest(method, fullUrl, headers, body, cacheParams);
    }

}
