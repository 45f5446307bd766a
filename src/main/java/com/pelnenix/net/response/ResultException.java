package com.pelnenix.net.response;

/**
 * The content of an answer could not be made into a {@link Result}, or there was no answer.
 */
public class ResultException extends Exception {

    public ResultException() {
        super();
    }

    public ResultException(Throwable cause) {
        super(cause);
    }
}
