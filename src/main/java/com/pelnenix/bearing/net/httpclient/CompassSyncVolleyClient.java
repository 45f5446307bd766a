/*
 * Runs blocking JSON requests over the shared Volley NetworkQueue by pairing each request with a
 * RequestFuture and waiting on it. The constructor fills a default header map (user agent, device
 * id, JSON accept, no-cache, release, language, gzip) that CompassHttpClient may extend and that
 * every request copies. send turns the outcome into a CompassHttpResult: the parsed body and
 * headers on success, or a HubError and status code on failure, without rethrowing what it
 * catches.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.net.response.Result;
import com.pelnenix.net.response.ResultException;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class CompassSyncVolleyClient {
    private static final String TAG = CompassSyncVolleyClient.class.getSimpleName();

    /**
     * Package-private so CompassHttpClient's header constructor can write into it; later puts
     * replace earlier values for the same header name.
     */
    Map<String, String> headers = new HashMap<String, String>();

    public CompassSyncVolleyClient() {
        //General POST/GET headers
        headers.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        headers.put("Udid", WebServiceClientHelper.getInstance().getDeviceUdid());
        headers.put("Accept", "application/json");
        headers.put("Cache-Control", "no-cache");
        headers.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);


        // Locale info
        Locale lcl = Locale.getDefault();
        if (lcl != null) {
            String lang = lcl.toString();
            if (lang != null) {
                // cc uses dash where java uses underscore
                lang = lang.replaceAll("_", "-");
                headers.put("Accept-Language", lang);
            }
        }
        // compression
        headers.put("Accept-Encoding", "gzip");
    }

    CompassHttpResult getWithResult(String url) {
        return send(Request.Method.GET, url, null, "application/json");
    }

    CompassHttpResult putWithResult(String url, JSONObject postData) {
        return send(Request.Method.PUT, url, postData, "application/json");
    }

    CompassHttpResult postWithResult(String url, JSONObject postData) {
        return send(Request.Method.POST, url, postData, "application/json");
    }

    CompassHttpResult deleteWithResult(String url, JSONObject postData) {
        return send(Request.Method.DELETE, url, postData, "application/json");
    }

    /**
     * Blocks the calling thread. The future serves as both the listener and the error listener, so
     * it completes with either the response or the VolleyError. A null body is sent as an empty
     * string. On success, statusCode stays 200 whatever the server returned, because only the
     * error path reads a status code.
     */
    protected CompassHttpResult send(int method, String url, JSONObject body, String contentType) {
        final RequestFuture<CallbackResponse> requestFuture = RequestFuture.newFuture();
        final NetworkQueue.CallbackRequest request = new NetworkQueue.CallbackRequest(method, url, body != null ? JSONObjectInstrumentation.toString(body) : "", requestFuture, requestFuture);

        request.addAllHeaders(headers);
        request.setShouldCache(false);
        // Each request times out after 8000 ms with zero retries and a backoff multiplier of 1,
        // and it is neither read from nor written to Volley's cache.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1f));

        NetworkQueue.getInstance().addToRequestQueue(request);

        Result result = null;
        HttpHeaders responseHeaders = null;
        int statusCode = HttpURLConnection.HTTP_OK;
        HubError error = null;

        try {
            // Waits 8001 ms, one more than the request timeout, which gives Volley's own timeout
            // the chance to complete the future first; the TimeoutException branch below covers
            // the wait giving up.
            CallbackResponse callbackResponse = requestFuture.get(8001L, TimeUnit.MILLISECONDS);
            if (callbackResponse != null) {
                responseHeaders = callbackResponse.headers;
            } else {
                throw new ResultException();
            }
            // A null result gives a success with no body; otherwise the result's string is parsed
            // by Result.fromContent with the caller's content type.
            result = callbackResponse.result != null ? Result.fromContent(
                    callbackResponse.result.toString(), contentType) :
                    null;

        } catch (InterruptedException | ExecutionException | ResultException e) {
            Throwable cause = e;
            // RequestFuture wraps Volley failures in an ExecutionException, so the chain is walked
            // to the first VolleyError. If none is found, as with the ResultException for a null
            // response, a new VolleyError with no network response is made, which yields status
            // 500.
            while (cause.getCause() != null && !(cause instanceof VolleyError)) {
                cause = cause.getCause();
            }

            VolleyError volleyError = cause instanceof VolleyError ? (VolleyError) cause : new VolleyError(e);
            statusCode = volleyError.networkResponse != null && volleyError.networkResponse.data != null ? volleyError.networkResponse.statusCode : HttpURLConnection.HTTP_INTERNAL_ERROR;
            error = new HubError();

            // Example: a 504 with a body gives GATEWAY_TIMEOUT, a 408 gives
            // NETWORK_REQUEST_TIMEOUT, and a 404 gives ERROR_PROCESSING_ITEM. Timeouts,
            // no-connection errors and being offline are checked first and give
            // NETWORK_REQUEST_TIMEOUT whatever the status.
            if (volleyError.getCause() instanceof TimeoutException || volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || (!NetworkAvailabilityCheck.isOnline())) {
                error.setStatusCode(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT);
            } else if (statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                error.setStatusCode(HubError.HubErrorCode.GATEWAY_TIMEOUT);
            } else if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                error.setStatusCode(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT);
            } else {
                error.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
            }
            error.setHubErrorMessage(volleyError.getLocalizedMessage());
            error.setException(volleyError);
        } catch (TimeoutException e) {
            // The future timed out before the queue delivered a response
            error = new HubError();
            error.setStatusCode(HubError.HubErrorCode.NETWORK_REQUEST_TIMEOUT);
            VolleyError volleyError = new VolleyError(e);
            error.setException(volleyError);
            error.setHubErrorMessage(volleyError.getLocalizedMessage());
        }

        return new CompassHttpResult(result, statusCode, error, responseHeaders == null ? new HttpHeaders() : responseHeaders);
    }
}
