package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.os.Message;

/**
 * What the {@link EventDownloadService} forwards to its bound clients about a task: the event, the
 * message of the step reached (its what, and for a completion the sync results as obj) and whether
 * the user asked for the task.
 */
public class EventDownloadResponse {

    private final String eventOid;
    private final Message message;
    private final boolean isUserInitiated;

    private EventDownloadResponse(Builder builder) {
        this.eventOid = builder.eventOid;
        this.message = builder.message;
        this.isUserInitiated = builder.isUserInitiated;
    }

    public String getEventOid() {
        return eventOid;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isUserInitiated() {
        return isUserInitiated;
    }

    public static class Builder {
        private String eventOid;
        private Message message;
        private boolean isUserInitiated;

        public Builder eventOid(String eventOid) {
            this.eventOid = eventOid;
            return this;
        }

        public Builder message(Message message) {
            this.message = message;
            return this;
        }

        public Builder isUserInitiated(boolean isUserInitiated) {
            this.isUserInitiated = isUserInitiated;
            return this;
        }

        public EventDownloadResponse build() {
            return new EventDownloadResponse(this);
        }
    }
}
