package com.pelnenix.bearing.net.httpclient;

import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Map;

import org.json.JSONObject;

/**
 * A request made by {@link CompassHttpClient}. It is sent either synchronously
 * ({@link #waitForResponse()}, not on the main thread) or asynchronously ({@link #dispatch(Class)},
 * whose callback class is instantiated for the outcome). A request marked {@link #retryable(String)}
 * that fails in a way its callback agrees to retry is stored and sent again by {@link HttpRetryTask}.
 */
public abstract class HttpRequest extends HttpDispatch implements HttpRequestDetails {

    private final int method;
    private final String url;
    private final Map<String, String> headers;
    private final JSONObject body;
    private final JSONObject context;

    // the event whose retry queue keeps this request when it fails; null if not retryable
    private String retryEventOid;

    protected HttpRequest(int method, String url, Map<String, String> headers, JSONObject body, JSONObject context) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.context = context;
    }

    @Override
    public int httpMethod() {
        return method;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public JSONObject body() {
        return body;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T context() {
        return (T) context;
    }

    /**
     * @return the extra headers of this request; changes to the map are sent with it
     */
    public Map<String, String> headers() {
        return headers;
    }

    /**
     * No caller raises a request's priority: every request goes out at the queue's normal priority.
     */
    protected boolean isHighPriority() {
        return false;
    }

    /**
     * Marks the request to be stored in the event's retry queue if it fails and its callback's
     * {@link HttpDispatch.Callback#shouldRetry} agrees.
     */
    public HttpRequest retryable(String eventOid) {
        retryEventOid = eventOid;
        return this;
    }

    /**
     * Sends the request and blocks until the answer comes or the request times out.
     */
    public abstract HttpResult waitForResponse();

    protected void handleSuccess(Class<? extends HttpDispatch.Callback> callbackClass, JsonHttpResult result) {
        HttpDispatch.Callback callback = getCallbackFromName(callbackClass.getName());
        if (callback != null) {
            callback.onComplete(this, result, false);
        }
    }

    protected void handleError(Class<? extends HttpDispatch.Callback> callbackClass, ErrorHttpResult result) {
        HttpDispatch.Callback callback = getCallbackFromName(callbackClass.getName());

        if (!TextUtils.isEmpty(retryEventOid) && callback != null && callback.shouldRetry(this, result)) {
            // the retry task sends it again and delivers the outcome to a new callback
            CachedHttpRetry.cacheRequest(ApplicationDelegate.getContext(), retryEventOid, this, callbackClass);
            return;
        }

        if (callback != null) {
            callback.onError(this, result, false);
        }
    }

    @Override
    public String toString() {
        return "HttpRequest{method=" + method + ", url=" + url + "}";
    }
}
