/*
 * Sends asynchronous HTTP requests through a shared Volley queue, attaching a common header map
 * built once per instance from device, release and locale values. The get, post and put methods
 * all go through one helper, which wraps each call in a factory-made request with an eight-second
 * timeout, no retries and caching off. The file download instead builds a byte-array request
 * inline, routes its success and failure to the caller's callback, and allows caching. Results
 * reach the caller only through the callback.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.HubError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CompassAsyncVolleyClient
{
	private static final String TAG = CompassAsyncVolleyClient.class.getSimpleName();
	/**
	 * Shared by every request from this instance, so entries added by addHeader or getFile stay on
	 * all later calls.
	 */
	Map<String, String> headers;

	public CompassAsyncVolleyClient()
	{
		headers = new HashMap<>();
		headers.put("User-Agent", WebServiceClientHelper.getInstance().userAgent());
		headers.put("Udid", WebServiceClientHelper.getInstance().getDeviceUdid());
		headers.put("Accept", "application/json");
		headers.put("Cache-Control", "no-cache");
		headers.put("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
		Locale locale = Locale.getDefault();
		if (null != locale)
		{
			String tag = locale.toString();
			if (null != tag)
			{
				// Locale.toString joins its parts with underscores, as in en_US; replacing them
				// gives en-US, the hyphenated form used in Accept-Language.
				String languageTag = tag.replaceAll("_", "-");
				headers.put("Accept-Language", languageTag);
			}
		}
		headers.put("Accept-Encoding", "gzip");
	}

	// region Utility Methods
	public void addHeader(String name, String value)
	{
		headers.put(name, value);
	}
	// endregion

	// region CRUD Methods
	public void get(String relativeUrl, HttpClientResultCallback callbackDelegate)
	{
		doRequest(Request.Method.GET, relativeUrl, callbackDelegate, null, headers);
	}

	private void doRequest(final int method, String url, final HttpClientResultCallback delegate, JSONObject object, Map<String, String> headers) {

		NetworkQueue.CallbackRequest request = CallbackRequestFactory.createRequest(method, url,delegate, object);

		request.addAllHeaders(headers);
		request.setShouldCache(false);

		// 8 second timeout and no retries.
		int timeoutS = 8;
		int retries = 0;
		float backoff = 1.0f;
		// With zero retries the backoff multiplier has no effect, so Volley gives up after the
		// single 8000 ms attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutS * 1000, retries, backoff));

                NetworkQueue.getInstance().addToRequestQueue(request);
	}

	public void post(String relativeUrl, JSONObject context, HttpClientResultCallback callbackDelegate)
	{
		doRequest(Request.Method.POST, relativeUrl, callbackDelegate, context, headers);
	}

	public void put(String relativeUrl, JSONObject context, HttpClientResultCallback callbackDelegate) {
		doRequest(Request.Method.PUT, relativeUrl, callbackDelegate, context, headers);
	}
	// endregion

	// region File Methods
	@SuppressWarnings("unchecked")
    public void getFile(String relativeUrl, Map<String, String> additionalHeaders, final HttpClientResultCallback<byte[]> callback)
	{
		if (additionalHeaders != null)
		{
			// Mutates the instance map, so these extra headers also go out on later get, post and
			// put calls and replace defaults of the same name.
			headers.putAll(additionalHeaders);
		}

		// Register a return handler
		Response.Listener<GenericCallbackResponse<byte[]>> listener = new Response.Listener<GenericCallbackResponse<byte[]>>()
		{
			@Override
			public void onResponse(GenericCallbackResponse<byte[]> response)
			{
				if (response != null)
				{
					callback.didFinishRequest(response.statusCode, response.headers, response.result);
				}
				else
				{
					// A null response still completes the callback, reported as status 0 with no
					// headers and no body.
					callback.didFinishRequest(0, null, null);
				}
			}
		};

		// Register an err handler
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				callback.didFinishWithError(HubError.fromException(error));
			}
		};

		// request
		GenericCallbackRequest<byte[]> request = new GenericCallbackRequest<byte[]>(Request.Method.GET,
				relativeUrl,
                listener,
                errorListener)
		{
			@Override
			protected byte[] convertResponseData(byte[] data)
			{
				// The raw body bytes are passed through unchanged.
				return data;
			}
		};

		// Copies the headers into the map that getHeaders returns, which only works if that map is
		// mutable.
		request.getHeaders().putAll(headers);
		request.setShouldCache(true);
		// Fires before queuing, so the caller hears of the start before any response or error
		// callback can run.
		callback.didStartRequest();
		NetworkQueue.getInstance().addToRequestQueue(request);
	}
	// endregion

}
