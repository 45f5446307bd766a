package com.pelnenix.bearing.client.eventguide.messaging.model;

import org.json.JSONException;

/**
 * Holds back the messages whose send time is still to come (sent with a later send time than the
 * device's clock shows): they are listed once that time has passed. Used through the shared instance
 * {@link MessageHistory#delayedMessages}.
 */
public class DelayedMessages
{
    /**
     * @return true when the message must not be listed yet
     */
    public boolean delay( Message message )
    {
        try
        {
            return message.getSendDate() > System.currentTimeMillis();
        }
        catch ( JSONException e )
        {
            return false;
        }
    }
}
