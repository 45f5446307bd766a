/*
 * Front door for the app's HTTP calls, built from three transports: a request factory that turns a
 * method, URL and JSON params into HttpRequest objects, a Volley-based synchronous client and
 * asynchronous client for the deprecated blocking and callback calls, and a one-off OkHttp client
 * for multipart JPEG uploads. A process-wide instance comes from getInstance, while the
 * header-taking constructor builds a separate client whose extra headers go to both Volley
 * clients. GET and DELETE move their params into the query string before the factory sees them;
 * the other verbs pass the URL untouched. Failures reach callers as HubError codes through
 * HttpClientResultCallback, and recreateRequest rebuilds stored request details through the shared
 * instance's factory.
 */
package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompassHttpClient {

    private static final String TAG = CompassHttpClient.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call and dropped by reinitialize.
     */
    private static CompassHttpClient instance;

    private final CompassSyncVolleyClient syncHttpClient;
    private final CompassAsyncVolleyClient compassAsyncVolleyClient;
    private final CompassHttpRequestFactory requestFactory;

    /**
     * Every instance owns its own pair of Volley clients and a Volley-backed factory; only the
     * HttpHeaders constructor adds headers on top of their defaults.
     */
    protected CompassHttpClient() {
        syncHttpClient = new CompassSyncVolleyClient();
        compassAsyncVolleyClient = new CompassAsyncVolleyClient();
        requestFactory = new VolleyHttpRequestFactory();
    }

    /**
     * Only the first value of each header key is copied. The same value goes to the async client
     * and straight into the sync client's header map, where it replaces any default of the same
     * name, such as User-Agent. A null argument leaves both clients with their defaults.
     */
    public CompassHttpClient(HttpHeaders headers) {
        this();

        if (headers != null) {
            for (String key : headers.keySet()) {
                compassAsyncVolleyClient.addHeader(key, headers.getFirst(key));
                syncHttpClient.headers.put(key, headers.getFirst(key));
            }
        }
    }

    public static CompassHttpClient getInstance() {

        if (instance == null) {
            // lazy init
            synchronized (CompassHttpClient.class) {
                // The null check is repeated inside the class lock so two threads that both pass
                // the first check still create just one client.
                if (instance == null) {
                    instance = new CompassHttpClient();
                }
            }
        }

        return instance;
    }

    public static void reinitialize() {
        // The next getInstance builds a new client with fresh Volley clients; callers already
        // holding the old instance keep using it.
        instance = null;
    }

    public HttpRequest get(String url, JSONObject params, JSONObject options) {
        // The params go into the query string and are also handed to the factory, which receives
        // the same JSON object for every verb.
        return requestFactory.createRequest(com.android.volley.Request.Method.GET, convertDataToParams(url, params), params, options);
    }

    public HttpRequest put(String url, JSONObject params, JSONObject options) {
        return requestFactory.createRequest(com.android.volley.Request.Method.PUT, url, params, options);
    }

    public HttpRequest post(String url, JSONObject params, JSONObject options) {
        return requestFactory.createRequest(com.android.volley.Request.Method.POST, url, params, options);
    }

    public HttpRequest delete(String url, JSONObject params, JSONObject options) {
        // As with get, the params are moved into the URL's query string.
        return requestFactory.createRequest(com.android.volley.Request.Method.DELETE, convertDataToParams(url, params), params, options);
    }

    public HttpRequest patch(String url, JSONObject params, JSONObject options) {
        return requestFactory.createRequest(com.android.volley.Request.Method.PATCH, url, params, options);
    }

    /**
     * Builds a query string from a flat JSON object, and returns the URL unchanged for a null or
     * empty object. Each String value becomes one parameter, and an array repeats its key once per
     * element, so {"id":["4","7"]} appends id twice, with 4 then 7. Any other value type, such as
     * a number or a nested object, raises a JSONException that is logged; that key is skipped and
     * the remaining keys are still appended.
     */
    private String convertDataToParams(String url, JSONObject params) {

        if (params != null && params.length() > 0) {
            CompassUriBuilder builder = new CompassUriBuilder(url);

            JSONArray keys = params.names();
            for (int i = 0; i < keys.length(); i++) {
                try {
                    final String key = keys.getString(i);
                    Object value = params.get(key);

                    if (value instanceof JSONArray) {
                        JSONArray values = (JSONArray) value;
                        for (int j = 0; j < values.length(); j++) {
                            builder.appendQueryParameter(key, values.getString(j));
                        }
                    } else if (value instanceof String) {
                        builder.appendQueryParameter(key, (String) value);
                    } else {
                        throw new JSONException("Unexpected param " + value);
                    }

                } catch (JSONException e) {
                    CCLogger.error(TAG, "delete", "Error formatting data as query params", e);
                }
            }

            return builder.toString();
        }

        return url;
    }

    /**
     * Should not be called on the main thread.
     */
    @Deprecated
    public CompassHttpResult synchronousGet(final String url) {
        if (syncHttpClient == null) {
            CCLogger.warn(TAG, "synchronousGet", "synchronous client not initialized");
            return null;
        }

        // Blocks for up to about eight seconds, the sync client's wait limit; the result carries
        // either the parsed body or a HubError rather than throwing.
        return syncHttpClient.getWithResult(url);
    }

    /**
     * Should not be called on the main thread.
     */
    @Deprecated
    public CompassHttpResult synchronousPut(final String url, final JSONObject postData) {
        if (syncHttpClient == null) {
            CCLogger.warn(TAG, "synchronousPut", "synchronous client not initialized");
            return null;
        }

        return syncHttpClient.putWithResult(url, postData);
    }

    /**
     * Should not be called on the main thread.
     */
    @Deprecated
    public CompassHttpResult synchronousPost(final String url, final JSONObject postData) {
        if (syncHttpClient == null) {
            CCLogger.warn(TAG, "synchronousPost", "synchronous client not initialized");
            return null;
        }

        return syncHttpClient.postWithResult(url, postData);
    }

    /**
     * Should not be called on the main thread.
     */
    @Deprecated
    public CompassHttpResult synchronousDelete(String url, JSONObject postData) {
        if (syncHttpClient == null) {
            CCLogger.warn(TAG, "synchronousGet", "synchronous client not initialized");
            return null;
        }

        return syncHttpClient.deleteWithResult(url, postData);
    }

    /**
     * Should not be called on the main thread.
     */
    public CompassHttpResult postSynchronousForResult(final String url, final HttpEntity entity) {
        // Goes through the static CompassSyncEntityClient, so neither this instance's Volley
        // clients nor the headers given to its constructor take part.
        return CompassSyncEntityClient.post(url, entity);
    }

    @Deprecated
    public void get(final String url, HttpClientResultCallback resultCallback) {
        try {
            // Only exceptions thrown while queuing the request land in the catch; they are logged
            // and turned into a HubError by parseError, so the callback still hears about them.
            compassAsyncVolleyClient.get(url, resultCallback);
        } catch (Exception e) {
            CCLogger.error(TAG, "get", String.format("Error making HTTP GET request. url = %s, callback = %s. Error message = %s", url, resultCallback, e.getLocalizedMessage()), e);
            resultCallback.didFinishWithError(parseError(e));
        }
    }

    @Deprecated
    public void post(final String url, final JSONObject postData, @androidx.annotation.NonNull HttpClientResultCallback resultCallback) {
        try {
            // The callback must not be null, because the catch block reports queuing failures
            // through it directly.
            compassAsyncVolleyClient.post(url, postData, resultCallback);
        } catch (Exception e) {
            CCLogger.error(TAG, "post", String.format("Error url = %s, postData = %s, callback = %s. Error message = %s", url, postData, resultCallback, e.getLocalizedMessage()), e);
            resultCallback.didFinishWithError(parseError(e));
        }
    }

    @Deprecated
    public void put(final String url, final JSONObject putData, @androidx.annotation.NonNull HttpClientResultCallback resultCallback) {
        try {
            compassAsyncVolleyClient.put(url, putData, resultCallback);
        } catch (Exception e) {
            CCLogger.error(TAG, "put", String.format("Error url = %s, putData = %s, callback = %s. Error message = %s", url, putData, resultCallback, e.getLocalizedMessage()), e);
            resultCallback.didFinishWithError(parseError(e));
        }
    }

    /**
     * Posts the bytes as a multipart form. With a "params" object inside optionalDataParams, each
     * of its entries becomes a text field and the image part is named "file", with params' "key"
     * value as its filename (empty if absent). Without it, the part is named "data" with the
     * filename profile.png. The part is sent as application/octet-stream either way, and the
     * result arrives on the callback from OkHttp's background thread, not the main thread.
     */
    public void uploadJpeg(String url, final byte[] jpegByteData, JSONObject optionalDataParams, final HttpClientResultCallback callback) {
        final MediaType JPG_MEDIA_TYPE = MediaType.parse("application/octet-stream");
        Request request;

        JSONObject params = null;
        if (optionalDataParams != null) {
            params = optionalDataParams.optJSONObject("params");
        }

        String imageParamName = "file";
        if (params == null) {
            imageParamName = "data";
        }

        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

        if (params != null) {
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    // Entries whose value can't be read as a string, or that the builder rejects,
                    // are skipped without logging, and the rest of the form is still sent.
                    String value = params.getString(key);
                    builder.addFormDataPart(key, value);
                } catch (JSONException | IllegalArgumentException e) {
                    // Swallow, keep going
                }
            }
        }


        if (params != null) {
            // The "key" entry is also sent as an ordinary text field by the loop above, since
            // every entry in params is copied.
            builder.addFormDataPart(imageParamName, params.optString("key"), RequestBody.create(JPG_MEDIA_TYPE, jpegByteData));
        } else {
            builder.addFormDataPart(imageParamName, "profile.png", RequestBody.create(JPG_MEDIA_TYPE, jpegByteData));
        }

        RequestBody requestBody = builder.build();

        // Only these three headers are set; the Udid, Accept and Accept-Language headers that the
        // sync client sends by default are not added to uploads.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("User-Agent", WebServiceClientHelper.getInstance().userAgent())
                .addHeader("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);


        if (!(requestBuilder instanceof Request.Builder)) {
            request = requestBuilder.build();
        } else {
            request = OkHttp2Instrumentation.build((Request.Builder) requestBuilder);
        }

        OkHttpClient client = new OkHttpClient();
        // Both timeouts are 15,000 ms and apply only to this upload, because the client is created
        // per call.
        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(15000, TimeUnit.MILLISECONDS);

        Call call;
        if (!(client instanceof OkHttpClient)) {
            call = client.newCall(request);
        } else {
            call = OkHttp2Instrumentation.newCall((OkHttpClient) client, request);
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // IMAGE_UPLOAD_TIMEOUT is among the codes HttpDispatch.Callback.shouldRetry
                // retries, while GENERIC_EXCEPTION is not.
                HubError error = new HubError();
                if (e instanceof SocketTimeoutException) {
                    // timeout
                    error.setStatusCode(HubError.HubErrorCode.IMAGE_UPLOAD_TIMEOUT);
                } else {
                    // generic exception
                    error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
                }
                error.setHubErrorMessage(e.getLocalizedMessage());
                callback.didFinishWithError(error);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // parse response
                try {
                    String body;
                    if (!(response instanceof Response)) {
                        body = response.body().string();
                    } else {
                        body = OkHttp2Instrumentation.body((Response) response).string();
                    }

                    Map<String, List<String>> map = response.headers().toMultimap();
                    HttpHeaders headers = new HttpHeaders();

                    // Header lists are flattened to their first value, so a repeated header keeps
                    // only its first occurrence, and a key with no values gets an empty string.
                    for (String key : map.keySet()) {
                        String headerValue = "";
                        List<String> values = map.get(key);

                        if (values != null && values.size() > 0) {
                            headerValue = values.get(0);
                        }

                        headers.set(key, headerValue);
                    }

                    CallbackResponse compassHttpClientResponse = new CallbackResponse(response.code(), headers, body);

                    callback.didFinishRequest(response.code(), headers, compassHttpClientResponse);
                } catch (UnsupportedEncodingException e) {
                    HubError error = new HubError();
                    error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
                    error.setHubErrorMessage(e.getLocalizedMessage());
                    callback.didFinishWithError(error);
                }
            }
        });
    }

    /**
     * Returns null for a null exception. UnknownHostException, SocketException,
     * SocketTimeoutException and any other IOException all map to CONNECT_EXCEPTION; everything
     * else, such as a runtime exception while queuing, maps to GENERIC_EXCEPTION. No message is
     * set on the error.
     */
    private static HubError parseError(Throwable exception) {

        HubError error = null;
        if (exception != null) {
            error = new HubError();

            if (exception instanceof UnknownHostException) {
                error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
            } else if (exception instanceof SocketException) {
                error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
            } else if (exception instanceof SocketTimeoutException) {
                error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
            } else if (exception instanceof IOException) {
                error.setStatusCode(HubError.HubErrorCode.CONNECT_EXCEPTION);
            } else {
                error.setStatusCode(HubError.HubErrorCode.GENERIC_EXCEPTION);
            }
        }

        return error;
    }

    public void getFileAsync(String url, Map<String, String> headers, HttpClientResultCallback<byte[]> callback) {
        // Unlike get, post and put, there is no try/catch here, so an exception thrown while
        // queuing reaches the caller rather than the callback.
        compassAsyncVolleyClient.getFile(url, headers, callback);
    }

    public static HttpRequest recreateRequest(HttpRequestDetails details) {
        // Creates the shared instance if needed; HttpRetryTask uses this to replay cached
        // requests.
        return getInstance().requestFactory.createRequest(details);
    }
}
