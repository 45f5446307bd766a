package com.pelnenix.util.testing;

/**
 * Names of the syncs the debug screens (and UI tests) can start by hand.
 */
public final class CalabashHelper {

    public static final String SYNC_AGGREGATE = "aggregate";
    public static final String SYNC_ATTENDEE = "attendee";
    public static final String SYNC_USER_AGGREGATE = "user_aggregate";

    private CalabashHelper() {
    }
}
