package com.pelnenix.bearing.client.eventguide.messaging;

import android.os.AsyncTask;

import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * Posts a message to the messaging server's publish endpoint (the compliance copy of a message).
 */
public class PublishRequestTask extends AsyncTask<Object, Void, Boolean>
{
    private static final String TAG = PublishRequestTask.class.getSimpleName();

    /**
     * @param params the url and the JSON body
     */
    @Override
    protected Boolean doInBackground( Object... params )
    {
        String url = (String) params[0];
        JSONObject body = (JSONObject) params[1];
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousPost( url, body );
        boolean success = result != null && result.getStatusCode() >= 200 && result.getStatusCode() < 300;
        if ( !success )
        {
            CCLogger.warn( TAG, "doInBackground", "Unable to publish message to " + url
                    + ( result != null ? " - status " + result.getStatusCode() : "" ) );
        }
        return success;
    }
}
