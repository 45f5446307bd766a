package com.pelnenix.bearing.game;

/**
 * The event's game is switched off (its form is not published), so there is no progress to show.
 */
public class CustomFormNotPublishedException extends Exception
{
    /**
     * Carries only a message; no cause can be attached.
     */
    public CustomFormNotPublishedException( String message )
    {
        super( message );
    }
}
