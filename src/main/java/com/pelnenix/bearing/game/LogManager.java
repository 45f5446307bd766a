/*
 * Sends the game screens' debug and error messages to the app logger, all under the one "Game"
 * tag.
 */
package com.pelnenix.bearing.game;

import com.pelnenix.util.CCLogger;

/**
 * The game screens' log.
 */
public class LogManager
{
    private static final String TAG = "Game";

    public static void d( String message )
    {
        CCLogger.debug( TAG, message );
    }

    public static void e( String message )
    {
        CCLogger.error( TAG, message );
    }
}
