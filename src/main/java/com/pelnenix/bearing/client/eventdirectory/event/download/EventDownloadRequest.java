package com.pelnenix.bearing.client.eventdirectory.event.download;

import org.json.JSONObject;

/**
 * A request sent to the {@link EventDownloadService}: download an event (task type 3) or replace its
 * database by a big sync (task type 4).
 */
public class EventDownloadRequest {

    private final int taskType;
    private final String eventOid;
    private final String directoryInfoUrl;
    private final String databaseUrl;
    private final JSONObject eventJSON;
    private final boolean isUserInitiated;

    private EventDownloadRequest(Builder builder) {
        this.taskType = builder.taskType;
        this.eventOid = builder.eventOid;
        this.directoryInfoUrl = builder.directoryInfoUrl;
        this.databaseUrl = builder.databaseUrl;
        this.eventJSON = builder.eventJSON;
        this.isUserInitiated = builder.isUserInitiated;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getEventOid() {
        return eventOid;
    }

    /**
     * @return the url of the event's information given by the directory, or null to fetch it by oid
     */
    public String getDirectoryInfoUrl() {
        return directoryInfoUrl;
    }

    /**
     * @return the url of the database archive of a big sync
     */
    public String getDatabaseUrl() {
        return databaseUrl;
    }

    /**
     * @return the event's JSON as known before the download, or null
     */
    public JSONObject getEventJSON() {
        return eventJSON;
    }

    public boolean isUserInitiated() {
        return isUserInitiated;
    }

    public static class Builder {
        private int taskType;
        private String eventOid;
        private String directoryInfoUrl;
        private String databaseUrl;
        private JSONObject eventJSON;
        private boolean isUserInitiated;

        public Builder taskType(int taskType) {
            this.taskType = taskType;
            return this;
        }

        public Builder eventOid(String eventOid) {
            this.eventOid = eventOid;
            return this;
        }

        public Builder directoryInfoUrl(String directoryInfoUrl) {
            this.directoryInfoUrl = directoryInfoUrl;
            return this;
        }

        public Builder databaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder eventJSON(JSONObject eventJSON) {
            this.eventJSON = eventJSON;
            return this;
        }

        public Builder isUserInitiated(boolean isUserInitiated) {
            this.isUserInitiated = isUserInitiated;
            return this;
        }

        public EventDownloadRequest build() {
            return new EventDownloadRequest(this);
        }
    }
}
