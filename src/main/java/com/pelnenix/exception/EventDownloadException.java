package com.pelnenix.exception;

/**
 * The download of an event failed (reported by the download service).
 */
public class EventDownloadException extends DownloadException {

    public EventDownloadException() {
        super("Event download failed", null);
    }
}
