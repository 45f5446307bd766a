package com.pelnenix.util.date;

import java.util.TimeZone;

/**
 * Values shared by the date formatting code.
 */
public final class DateFormatterConstants {

    /** Dates from the server and in the databases are in UTC. */
    public static final TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");

    private DateFormatterConstants() {
    }
}
