package com.pelnenix.bearing.client.navigation.access;

/**
 * Thrown when no intent could be built for a url.
 */
public class NullIntentException extends Exception {

    public NullIntentException() {
        super("No intent could be built for the url");
    }
}
