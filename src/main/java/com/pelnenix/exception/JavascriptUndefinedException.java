package com.pelnenix.exception;

/**
 * A value a list script left undefined could not be converted.
 */
public class JavascriptUndefinedException extends RuntimeException {

    public JavascriptUndefinedException(String message) {
        super(message);
    }
}
