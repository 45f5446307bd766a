package com.pelnenix.bearing.client.eventguide.messaging;

import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Reads and writes the encrypted copy of a conversation kept on the device, shown while offline.
 */
public class LocalMessageHistoryUtils
{
    private static final String TAG = LocalMessageHistoryUtils.class.getSimpleName();

    /**
     * @return the stored history of the channel, or null when there is none or it cannot be read
     */
    public static MessageHistory loadLocalHistory( String channel )
    {
        if ( channel == null )
        {
            return null;
        }
        MessageHistory history = new MessageHistory( channel );
        try
        {
            return history.read() && history.isValid() ? history : null;
        }
        catch ( IOException | GeneralSecurityException | IllegalArgumentException e )
        {
            CCLogger.error( TAG, "loadLocalHistory", "Unable to read the history of channel " + channel, e );
            return null;
        }
    }

    /**
     * Stores the history on the device, replacing the one stored before.
     */
    public static void saveLocalHistory( MessageHistory history )
    {
        if ( history == null || !history.isValid() )
        {
            return;
        }
        try
        {
            history.write();
        }
        catch ( IOException | GeneralSecurityException | IllegalArgumentException e )
        {
            CCLogger.error( TAG, "saveLocalHistory", "Unable to store the history of channel " + history.getChannel(), e );
        }
    }
}
