package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the messaging server to the user alone (on the user's targeted channel), not a chat message:
 * {@code {"type": ..., "metadata": {...}}}. A {@link TargetedMessageType#NEW_CHANNEL} message tells that a
 * conversation with the user was opened; its metadata is the new channel.
 */
public class TargetedMessage extends JSONObject
{
    public enum TargetedMessageType
    {
        NEW_CHANNEL,
        UNKNOWN
    }

    public TargetedMessage( JSONObject json ) throws JSONException
    {
        super( json.toString() );
    }

    public TargetedMessageType getMessageType() throws JSONException
    {
        String type = getString( "type" );
        try
        {
            return TargetedMessageType.valueOf( type.toUpperCase( Locale.US ) );
        }
        catch ( IllegalArgumentException e )
        {
            return TargetedMessageType.UNKNOWN;
        }
    }

    /**
     * @return the metadata of the message, as the class of its type (a {@link NewChannelMetadata} for a new channel),
     * or its JSON for other types
     */
    public Object getMetadata() throws JSONException
    {
        JSONObject metadata = getJSONObject( "metadata" );
        if ( getMessageType() == TargetedMessageType.NEW_CHANNEL )
        {
            return new NewChannelMetadata( metadata );
        }
        return metadata;
    }

    /**
     * The channel of a conversation just opened with the user.
     */
    public static class NewChannelMetadata
    {
        private final MessagingChannel channel;

        public NewChannelMetadata( JSONObject metadata )
        {
            channel = new MessagingChannel( metadata );
        }

        public MessagingChannel getChannel()
        {
            return channel;
        }
    }
}
