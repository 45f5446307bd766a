package com.pelnenix.bearing.net.httpclient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Makes the {@link HttpRequest}s of {@link CompassHttpClient}; the subclass decides the transport.
 */
public abstract class CompassHttpRequestFactory {

    /**
     * @param params  the body of the request (for GET and DELETE the client has also put them in the URL)
     * @param options the context of the request, given back to its callback
     */
    public HttpRequest createRequest(int method, String url, JSONObject params, JSONObject options) {
        return factory(method, url, new HashMap<String, String>(), params, options);
    }

    /**
     * Makes the request again from its stored details.
     */
    public HttpRequest createRequest(HttpRequestDetails details) {
        JSONObject context = details.context();
        return factory(details.httpMethod(), details.url(), new HashMap<String, String>(), details.body(), context);
    }

    public abstract HttpRequest factory(int method, String fullUrl,
                                        Map<String, String> headers, JSONObject body, JSONObject cacheParams);
}
