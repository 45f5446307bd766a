package com.pelnenix.bearing.client.eventguide.sync.downsync;

/**
 * Thrown when synchronizing with the server fails
 */
public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }

    public SyncException(Throwable cause) {
        super(cause);
    }
}
