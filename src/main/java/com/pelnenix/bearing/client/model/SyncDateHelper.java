package com.pelnenix.bearing.client.model;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SyncDateHelper {
    private static final String TAG = SyncDateHelper.class.getSimpleName();

    /**
     * Each construction resets the shared formatters to UTC.
     */
    SyncDateHelper() {
        initHubDateFormatter();
    }

    /**
     * @param timeString string to be parsed --either zulu datestring or just date
     * @param tz         timezone for timeString argument
     * @return date object corresponding to timeString
     */
    public static Date getDate(String timeString, TimeZone tz) {
        // Null input returns null without logging.
        if (timeString == null) {
            return null;
        }

        Date date = null;

        synchronized (DateUtility.HUB_DATE_FORMATTER) {
            TimeZone forFormatter;
            if (tz == null) {
                forFormatter = DateFormatterConstants.UTC_TZ;
            }
            else {
                forFormatter = tz;
            }

            // The formatter is shared, so setting its zone and parsing happen under one lock;
            // another thread's setTimeZone between the two would shift the result.
            DateUtility.HUB_DATE_FORMATTER.setTimeZone(forFormatter);
            date = parseDateTimeString(timeString, DateUtility.HUB_DATE_FORMATTER);
        }
        if (date == null) {
            // Strings with no time part end up here; a null tz is treated as UTC there too.
            date = parseDateOnlyString(timeString, tz);
        }

        if (date == null) {
            CCLogger.error(TAG, "getDate: failed to parse string to date.  string= " + timeString);
        }
        return date;
    }

    /**
     * determine whether a specified time (represented as a time since 1/1/1970) is between
     * the specified time range.
     * <p/>
     * note: a time "on the boundary" of the interval is included --i.e. boundaries are
     * closed on beginning and open on end.
     * <p/>
     * the time range is provided as DB-like format strings.
     *
     * @param timeInMilliseconds1970 the time specified in number of ms since 1/1/1970
     * @param startTimeDBStr         start time string --formatted as by formatForDB
     * @param endTimeDBStr           end time string --formatted as by formatForDB
     * @param tz                     timezone for the time strings
     * @return whether the time is within the given window
     */
    public static boolean isTimeWithinWindow(long timeInMilliseconds1970, String startTimeDBStr, String endTimeDBStr, TimeZone tz) {
        Date startDate = getDate(startTimeDBStr, tz);
        Date endDate = getDate(endTimeDBStr, tz);
        // If either bound cannot be parsed, every time falls outside the window.
        if (startDate == null || endDate == null) {
            return false;
        }
        // With start 1000 and end 2000, times 1000 through 1999 match and 2000 does not; equal
        // start and end match nothing.
        return (timeInMilliseconds1970 >= startDate.getTime() && timeInMilliseconds1970 < endDate.getTime());
    }

    private static Date parseDateTimeString(String dateTimeString, SimpleDateFormat formatterToTry) {
        if (dateTimeString == null) {
            return null;
        }

        Date d = null;
        try {
            d = formatterToTry.parse(dateTimeString);
        } catch (ParseException e1) {
            // Zulu format is tried only when the formatter's zone is UTC, which is when getDate
            // got a null or UTC zone; any other zone goes straight to the date-only parse.
            if (formatterToTry.getTimeZone().equals(DateFormatterConstants.UTC_TZ)) {
                // try a zulu formatter
                SimpleDateFormat zuluFormatter = DateUtility.ZULU_DATE_FORMATTER;
                try {
                    zuluFormatter.setTimeZone(formatterToTry.getTimeZone());

                    d = zuluFormatter.parse(dateTimeString);
                } catch (ParseException e3) {// do nothing
                }
            }

        }

        return d;
    }

    private static Date parseDateOnlyString(String dateTimeString, TimeZone tz) {
        if (dateTimeString == null)
            return null;

        Date d = null;
        if (tz == null) {
            tz = DateFormatterConstants.UTC_TZ;
        }
        synchronized (DateUtility.DATE_ONLY_FORMATTER_DB) {
            try {
                DateUtility.DATE_ONLY_FORMATTER_DB.setTimeZone(tz);
                d = DateUtility.DATE_ONLY_FORMATTER_DB.parse(dateTimeString);
            } catch (ParseException e) {
                // Input rejected by every formatter logs here and again in getDate.
                CCLogger.error(TAG, "parseDateTimeString", String.format("Error [dateTimeString=%s, Error message = %s", dateTimeString, e.getLocalizedMessage()), e);
            }
        }
        return d;
    }

    /**
     * Formats a date in the DB date format.
     *
     * @param theDate   date to be converted to string
     * @param timeZone  timeZone associated with theDate argument (UTC if null)
     * @return string equivalent to theDate in the DB format for the given time zone
     */
    public static String formatForDB(Date theDate, TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = DateFormatterConstants.UTC_TZ;
        }
        TimeZone forFormatter = timeZone;

        // Zone change and format share the lock used by getDate, so neither sees the other's zone.
        synchronized (DateUtility.HUB_DATE_FORMATTER) {
            final SimpleDateFormat formatter = DateUtility.HUB_DATE_FORMATTER;
            formatter.setTimeZone(forFormatter);
            return formatter.format(theDate);
        }
    }

    protected String formatForDbDateOnly(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Unlike the other helpers this uses the JVM default zone, not UTC, so the same Date can
        // give a different day than the UTC formatters. A new formatter per call needs no lock.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    private void initHubDateFormatter() {
        TimeZone utc = DateFormatterConstants.UTC_TZ;
        if (!DateUtility.HUB_DATE_FORMATTER.getTimeZone().equals(utc)) {
            synchronized (this) {
                DateUtility.HUB_DATE_FORMATTER.setTimeZone(utc);
            }
        }
        if (!DateUtility.DATE_ONLY_FORMATTER_DB.getTimeZone().equals(utc)) {
            synchronized (this) {
                DateUtility.DATE_ONLY_FORMATTER_DB.setTimeZone(utc);
            }
        }
        if (!DateUtility.ISO8601_FULL_FORMATTER.getTimeZone().equals(utc)) {
            synchronized (this) {
                DateUtility.ISO8601_FULL_FORMATTER.setTimeZone(utc);
            }
        }
    }
}
