package com.pelnenix.bearing.client.eventguide.messaging;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingAPI;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the compliance copies of a message (one per receiver, as {@link PublishManager} builds them)
 * to the messaging server.
 */
public class PublishRequestTask extends AsyncTask<JSONObject, Void, Boolean>
{
    private static final String TAG = PublishRequestTask.class.getSimpleName();

    @Override
    protected Boolean doInBackground( JSONObject... copies )
    {
        MessagingAPI api = new MessagingAPI();
        boolean success = true;
        for ( JSONObject copy : copies )
        {
            try
            {
                success &= api.carbonCopy( copy.getString( "text" ), copy.getString( "sender_oid" ), copy.getString( "sender_name" ),
                        copy.getString( "receiver_oid" ), copy.getString( "receiver_name" ), copy.getString( "send_date" ) );
            }
            catch ( JSONException e )
            {
                CCLogger.error( TAG, "doInBackground", "Unable to send the copy " + copy, e );
                success = false;
            }
        }
        return success;
    }
}
