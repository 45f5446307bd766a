package com.pelnenix.bearing.net.httpclient;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A request whose body is converted by the subclass ({@link #convertResponseData(byte[])}) and
 * delivered with the status and headers. It carries the standard headers of every request.
 */
public abstract class GenericCallbackRequest<T> extends Request<GenericCallbackResponse<T>> {

    private final Response.Listener<GenericCallbackResponse<T>> listener;
    private final Map<String, String> headers;

    public GenericCallbackRequest(int method, String url,
                                  Response.Listener<GenericCallbackResponse<T>> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        headers = NetworkQueue.insertStandardHeaders(null);
    }

    protected abstract T convertResponseData(byte[] data);

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<GenericCallbackResponse<T>> parseNetworkResponse(NetworkResponse response) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAll(response.headers);
        GenericCallbackResponse<T> callbackResponse = new GenericCallbackResponse<>(response.statusCode,
                httpHeaders, convertResponseData(response.data));
        return Response.success(callbackResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(GenericCallbackResponse<T> response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
