package com.pelnenix.bearing.client.eventguide.messaging;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a copy of the messages the user sends to the messaging server, for events that keep their
 * messages for compliance.
 */
public class PublishManager
{
    /**
     * Publishes a copy of the message with the given task.
     *
     * @throws JSONException when the message cannot be read
     */
    public void publishMessage( Message message, PublishRequestTask task ) throws JSONException
    {
        JSONObject body = new JSONObject();
        body.put( "channel", message.getChannel() );
        body.put( "text", message.getText() );
        body.put( "sender_oid", message.getSenderOid() );
        body.put( "receiver_oids", new JSONArray( message.getReceiverOids() ) );
        body.put( "send_date", message.getSendDate() );
        body.put( "event_oid", message.optString( "event_oid", null ) );

        String url = new CompassUriBuilder( CompassUriBuilder.UrlType.V3_MESSAGING_CARBON_COPY ).toString();
        task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, url, body );
    }
}
