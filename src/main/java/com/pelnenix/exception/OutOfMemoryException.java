package com.pelnenix.exception;

/**
 * Wraps an {@link OutOfMemoryError} so that it can be logged and handled as an exception.
 */
public class OutOfMemoryException extends Exception {

    public OutOfMemoryException(Throwable cause) {
        super(cause);
    }
}
