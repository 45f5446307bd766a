package com.pelnenix.bearing.client.eventguide.messaging;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a copy of the messages the user sends to the messaging server, for events that keep their
 * messages for compliance: one copy per receiver, with the names of sender and receiver.
 */
public class PublishManager
{
    /**
     * Builds the copies of the message and sends them with the given task.
     *
     * @throws JSONException when the message cannot be read
     */
    public void publishMessage( Message message, PublishRequestTask task ) throws JSONException
    {
        String sendDate = String.valueOf( message.getSendDate() );
        String senderName = User.getInstance().displayName();
        List<JSONObject> copies = new ArrayList<>();
        for ( String receiverOid : message.getReceiverOids() )
        {
            Attendee receiver = SyncObject.findFirstByField( Attendee.class, "messaging_id", receiverOid );
            JSONObject copy = new JSONObject();
            copy.put( "text", message.getText() );
            copy.put( "sender_oid", message.getSenderOid() );
            copy.put( "sender_name", senderName );
            copy.put( "receiver_oid", receiverOid );
            copy.put( "receiver_name", receiver != null ? receiver.getOrderedDisplayName( Attendee.AttendeeDisplayOrder.get() ) : "" );
            copy.put( "send_date", sendDate );
            copies.add( copy );
        }
        task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, copies.toArray( new JSONObject[0] ) );
    }
}
