package com.pelnenix.bearing.client.util.db;

/**
 * A particular database to work on: the app database, or the database of one event.
 */
public abstract class DBContext {

    /**
     * @return the oid of the event whose database this is, or null for the app database
     */
    public abstract String getEventOid();

    /** The app database. */
    public static class AppDb extends DBContext {

        @Override
        public String getEventOid() {
            return null;
        }
    }

    /** The database of the event with the given oid. */
    public static class EventDb extends DBContext {
        private final String eventOid;

        public EventDb(String eventOid) {
            this.eventOid = eventOid;
        }

        @Override
        public String getEventOid() {
            return eventOid;
        }
    }
}
