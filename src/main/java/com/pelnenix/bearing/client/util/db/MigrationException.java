package com.pelnenix.bearing.client.util.db;

/**
 * Thrown when the state of a database needed to migrate it cannot be determined.
 */
public class MigrationException extends Exception {

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
