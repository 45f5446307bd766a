/*
 * Runs a blocking JSON network request against a URL that each subclass supplies through getUrl,
 * and returns the parsed response or null. Every requestJson overload passes into the two-argument
 * form. That form checks the URL and the network, queues a Volley request with an optional method
 * and headers, and waits on a RequestFuture. setAccessTokenHeader puts the current player's token
 * into a header map that subclasses can hand to the headers constructor.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public abstract class JSONRequester
{
	public static final String TAG = JSONRequester.class.getSimpleName();
	
	/**
	 * Headers added to every request; the no-arg constructor leaves this null, and then none are
	 * added.
	 */
	private Map<String, String> headers;

	public JSONRequester() {}

    public JSONRequester(Map<String, String> headers)
    {
        this.headers = headers;
    }

    public abstract String getUrl();

    public JSONObject requestJson()
    {
        return requestJson(null, null);
    }

    public JSONObject requestJson(JSONObject request)
    {
        return requestJson(request, null);
    }

    public JSONObject requestJson(Integer method)
    {
        return requestJson(null, method);
    }

    /**
     * A null request sends no body, and a null method uses the request constructor that takes no
     * method. An empty URL or no network returns null before anything is queued.
     */
    public JSONObject requestJson(JSONObject request, Integer method)
    {
		JSONObject json = null;
        String url =  getUrl();
        if (TextUtils.isEmpty(url))
		{
			CCLogger.warn(TAG, "requestJson", "Unable to request json - url is not defined.");
			return json;
		}
        else if (!NetworkAvailabilityCheck.isNetworkAvailable())
        {
            CCLogger.warn(TAG, "requestJson", "Unable to request json from " + url + " - network is not available.");
            return json;
        }

        // The future is both the success and the error listener, so a server error comes out of
        // get as an ExecutionException instead of waiting out the timeout.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        NetworkQueue.CCJsonObjectRequest netRequest;
        if (method == null)
        {
            netRequest = new NetworkQueue.CCJsonObjectRequest(url, request, future, future);
        }
        else
        {
            netRequest = new NetworkQueue.CCJsonObjectRequest(method, url, request, future, future);
        }

        if (headers != null && !headers.isEmpty())
        {
            netRequest.addAllHeaders(headers);
        }

		NetworkQueue.getInstance().addToRequestQueue(netRequest);
		try
		{
			// Blocks the calling thread for up to 30 seconds; each failure is logged and leaves
			// json null, so callers see only a null result.
			json = future.get(30, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			CCLogger.error(TAG, "requestJson", "Unable to request json from " + url + " - request was interrupted.", e);
		}
		catch (ExecutionException e)
		{
			CCLogger.error(TAG, "requestJson", "Unable to request json from " + url + " - error during execution.", e);
		}
		catch (TimeoutException e)
		{
			CCLogger.error(TAG, "requestJson", "Unable to request json from " + url + " - network request timed out after 30 seconds.", e);
		}
		return json;
	}

    /**
     * Sets the given headers map "Access-Token" header to be the current player's.  Returns true if set,
     * false otherwise.
     */
    protected static boolean setAccessTokenHeader(ContentResolver resolver, String eventOid, Map<String, String> headers)
    {
        boolean success = true;

        // Tries the cached current player first and loads one from the resolver by event only if
        // none is cached. With no player at all, the header is removed so the map keeps no token
        // from an earlier call.
        Player player = Player.getCurrentPlayer();
        if (player == null)
            player = Player.loadCurrentPlayer(resolver, eventOid);

        if (player == null)
        {
            headers.remove("Access-Token");
            success = false;
        }
        else
        {
            headers.put("Access-Token", player.getAccessToken());
        }
        return success;
    }

}
