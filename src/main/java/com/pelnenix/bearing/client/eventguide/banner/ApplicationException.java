package com.pelnenix.bearing.client.eventguide.banner;

/**
 * A failure of the banner data layer that the caller can recover from.
 */
public class ApplicationException extends Exception
{
    public ApplicationException( String message )
    {
        super( message );
    }

    public ApplicationException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
