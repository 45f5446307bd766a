package com.pelnenix.util.date;

import java.util.TimeZone;

/**
 * Values shared by the date formatting code.
 */
public interface DateFormatterConstants {

    /** Dates from the server and in the databases are in UTC. */
    TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");
}
