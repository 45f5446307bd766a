package com.pelnenix.bearing.net.httpclient;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * An object to hold the volley RequestQueue and multiple types of requests
 */
public class NetworkQueue {
    private static final String TAG = NetworkQueue.class.getSimpleName();
    private static NetworkQueue mInstance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private NetworkQueue() {
        // A directory to temporarily cache http requests.
        final int MEGABYTE = 1024 * 1024;
        File cacheDir = new File(ApplicationDelegate.getContext().getCacheDir().getAbsolutePath() + "/http");

        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, 1 * MEGABYTE); // 1 Megabyte

        BasicNetwork network = new BasicNetwork(new OkHttpStack());
        requestQueue = new RequestQueue(diskBasedCache, network);

        requestQueue.start();

        // The priority queue to handle image requests and caching
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap>
                    cache = new LruCache<String, Bitmap>(20);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }
        });

    }

    public static synchronized NetworkQueue getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkQueue();
        }
        return mInstance;
    }

    // Returns the overall RequestQueue, mainly for unit tests or any situation where an ImageLoader isn't desired
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    // All requests will need this header.
    static Map<String, String> insertStandardHeaders(Map<String, String> inputHeaders) {
        Map<String, String> standardHeaders;

        if (inputHeaders == null || inputHeaders.equals(Collections.emptyMap())) {
            standardHeaders = new HashMap<>();
        } else {
            standardHeaders = inputHeaders;
        }

        standardHeaders.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        standardHeaders.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
        standardHeaders.put("Access-Token", User.getInstance().getAccessToken());
        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        if(udid != null){
            standardHeaders.put("Udid", udid);
        }

        return standardHeaders;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    static NetworkResponse modifyCharsetWithUtf8Fallback(NetworkResponse response) {
        // Looks like some servers are giving charset=ISO-something, even if the data is actually UTF-8.
        // If the backends actually correct this in the future, hopefully this won't affect
        // it negatively.  It would correct the encoding in the json object in the OK status.
        String contentType = response.headers.get("Content-Type"); // need to deal with both Volley's caching and OkHttp's lower case... since the rules probably won't be followed forever, I'm dealing with the case where the case is wrong and the charset is wrong.
        if (TextUtils.isEmpty(contentType)) {
            contentType = response.headers.get("Content-Type".toLowerCase(Locale.ROOT));
        }

        String reasonablyEncodedType;
        if (TextUtils.isEmpty(contentType)) {
            reasonablyEncodedType = null;
        } else {
            reasonablyEncodedType = contentType.toLowerCase(Locale.ROOT);
        }

        if (!TextUtils.isEmpty(reasonablyEncodedType)) {
            String utf8 = "UTF-8";
            String utf8LowerCase = utf8.toLowerCase(Locale.ROOT);
            String reasonableCharsetDeclaration = "charset";
            String reasonablyEncodedUtf8Type;
            if (reasonablyEncodedType.contains(reasonableCharsetDeclaration)) {
                String iso88591LowerCase = "ISO-8859-1".toLowerCase(Locale.ROOT);
                reasonablyEncodedUtf8Type = reasonablyEncodedType.replace(iso88591LowerCase, utf8LowerCase);
            } else {
                reasonablyEncodedUtf8Type = reasonablyEncodedType + "; " + reasonableCharsetDeclaration + "=" + utf8LowerCase;
            }

            response.headers.put("Content-Type", reasonablyEncodedUtf8Type);
        }

        return response;
    }

    /**
     * Request designed to provide custom callbacks.
     * Initializes HttpHeaders with a custom set of headers
     */
    public static class CallbackRequest extends JsonRequest {
        private Map<String, String> headers;

        CallbackRequest(int method, String url, String requestBody, Response.Listener<CallbackResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
            headers = insertStandardHeaders(null);
            addDefaultHeaders();
        }

        private void addDefaultHeaders(){
            Map<String, String> headers = this.headers;
            if(headers == null){
                headers = new HashMap<>();
            }
            headers.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
            headers.put("Udid", WebServiceClientHelper.getInstance().getDeviceUdid());
            headers.put("Accept", "application/json");
            headers.put("Cache-Control", "no-cache");
            headers.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
            headers.put("Access-Token", User.getInstance().getAccessToken());
            Locale locale = Locale.getDefault();
            if(locale != null){
                String localeString = locale.toString();
                if(localeString != null){
                    String formattedLocale = localeString.replaceAll("_","-" );
                    headers.put("Accept-Language", formattedLocale);
                }
            }

            this.headers = headers;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        public void addAllHeaders(Map<String, String> underlying) {
            this.headers.putAll(underlying);
        }


        @Override
        protected Response<CallbackResponse> parseNetworkResponse(NetworkResponse response) {
            response = modifyCharsetWithUtf8Fallback(response);
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAll(response.headers);

                CallbackResponse callbackResponse = new CallbackResponse(response.statusCode, httpHeaders, jsonString);
                return Response.success(callbackResponse,
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Request designed to get a generic binary file from the given URL
     * Initializes HttpHeaders with a custom set of headers
     */
    public static class CCBinaryRequest extends Request<byte[]> {
        private Response.Listener<byte[]> listener;
        private Map<String, String> headers;

        public CCBinaryRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
            headers = insertStandardHeaders(null);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            listener.onResponse(response);
        }
    }

    /**
     * Request designed to get a generic Json object from the given URL or to post data to the URL and return a json object
     * Initializes HttpHeaders with a custom set of headers
     */
    public static class CCJsonObjectRequest extends JsonObjectRequest {

        private Map<String, String> headers;

        public CCJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
            headers = insertStandardHeaders(null);
        }

        public CCJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
            headers = insertStandardHeaders(null);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        public void addHeader(String key, String value) {
            headers.put(key, value);
        }

        public void addAllHeaders(Map<String, String> underlying) {
            this.headers.putAll(underlying);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            response = modifyCharsetWithUtf8Fallback(response);

            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Request designed to get a generic string object from the given URL or to post data to the URL and return a string
     * Initializes HttpHeaders with a custom set of headers
     */
    public static class CCStringRequest extends StringRequest {

        private Map<String, String> headers;

        public CCStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            headers = insertStandardHeaders(null);
        }

        public CCStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
            headers = insertStandardHeaders(null);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            response = modifyCharsetWithUtf8Fallback(response);

            return super.parseNetworkResponse(response);
        }
    }

}
