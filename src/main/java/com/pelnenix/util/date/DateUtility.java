package com.pelnenix.util.date;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.lang.ref.SoftReference;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public abstract class DateUtility implements DateFormatterConstants {
	
	private static final String TAG = DateUtility.class.getSimpleName();

	public static final Pattern DATE_PATTERN_NO_TIMEZONE = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}$");
	public static final SimpleDateFormat MESSAGE_DATE_FORMATTER = new SimpleDateFormat("MMM d, h:mm a", Locale.US);
	public static final SimpleDateFormat DATE_ONLY_FORMATTER_DB = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public static final SimpleDateFormat DATE_ONLY_FORMATTER_DB_DEVICE_TIMEZONE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public static final SimpleDateFormat ISO8601_FULL_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	public static final SimpleDateFormat LOCAL_DATABASE_DATE_SHORT_STRING_DATEFORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	public static final SimpleDateFormat PATTERN_READABLE_TIME_DATEFORMAT = new SimpleDateFormat("h:mm a", Locale.US);
	public static final SimpleDateFormat PATTERN_REST_URL_DATETIME_DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	public static final SimpleDateFormat PATTERN_MONTH_YEAR_DATEFORMAT = new SimpleDateFormat("MMMM yyyy", Locale.US);
	public static final SimpleDateFormat PATTERN_EVENT_DATES_HEADER = new SimpleDateFormat("EEE, MMM dd", Locale.US);
	private static final SimpleDateFormat formatter = new SimpleDateFormat("", Locale.US);
    public static final SimpleDateFormat DATE_FORMAT_MEDIUM_WITH_DAY = new SimpleDateFormat("EEEE, MMM d", Locale.US);
    public static final SimpleDateFormat DATE_FORMAT_MEDIUM_DAY_ONLY = new SimpleDateFormat("EEE", Locale.US);

	public static final SimpleDateFormat HUB_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	public static final SimpleDateFormat HUB_DATE_FORMATTER_TZ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	public static final SimpleDateFormat EVENT_DATE_FORMATTER_APPENDED_TIMEZONE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	public static final SimpleDateFormat ZULU_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	/**
	 * Order matters. Each longer pattern comes before its shorter prefix, so a full match is found
	 * before a partial one. For example, "yyyy-MM-dd HH:mm:ss.SSS" is tried before "yyyy-MM-dd
	 * HH:mm:ss".
	 */
	public static final String[] DATE_PARSE_PATTERNS = new String[] {
			"yyyy-MM-dd HH:mm:ss.SSS",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd zzz",
			"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss Z",
			"yyyy-MM-dd'T'HH:mm:ss'Z'",
			"yyy-MM-dd",
			"EEE MMM d HH:mm:ss yyyy",
			"EEEE, dd-MMM-yy HH:mm:ss zzz",
			"EEE, dd MMM yyyy HH:mm:ss zzz"
	};

	/**
	 * Per-thread cache of UTC, Locale.US formats keyed by pattern. SimpleDateFormat holds mutable
	 * parse state, so each thread gets its own instance. The soft reference lets the map be
	 * dropped under memory pressure.
	 */
	public static final class DateFormatHolder {
		private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREADLOCAL_FORMATS = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>() {
			@Override
			protected SoftReference<Map<String, SimpleDateFormat>> initialValue() {
				return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
			}
		};

		/**
		 * The returned instance belongs to the calling thread and must not be handed to another
		 * thread. Setters a caller applies, such as the two-digit year start, stay on the cached
		 * instance for later calls.
		 */
		public static SimpleDateFormat formatFor(String pattern) {
			SoftReference<Map<String, SimpleDateFormat>> ref = THREADLOCAL_FORMATS.get();
			Map<String, SimpleDateFormat> formats = ref.get();

			// The soft reference was cleared, so an empty map is rebuilt and stored for this
			// thread.
			if (formats == null) {
				formats = new HashMap<String, SimpleDateFormat>();
				THREADLOCAL_FORMATS.set(new SoftReference<Map<String, SimpleDateFormat>>(formats));
			}
			SimpleDateFormat format = formats.get(pattern);
			if (format == null) {
				format = new SimpleDateFormat(pattern, Locale.US);
				// Every cached format uses UTC, so a pattern without a zone field yields UTC
				// times.
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				formats.put(pattern, format);
			}
			return format;
		}
	}

    /**
     * Helper method Returns RESTful formatted readable date in UTC time zone
     *
     * @param date
     * @return Readable REST URL date
     */
    public static String formatDatetimeForRESTURL(Date date) {
        if (date == null) {
            return null;
        }
        else {
            // The pattern ends in a literal 'Z', so it must be formatted in UTC for that suffix to
            // hold.
            return localDateStringForDateAndFormat(date, PATTERN_REST_URL_DATETIME_DATEFORMAT, UTC_TZ);
        }
    }

    public static String formatTimeOnly(Date date, TimeZone timeZone) {
        return formatTimeOnly(date, timeZone, false);
    }

    /**
     * 24-hour output is used only when the caller asks for it and the device setting is on.
     * Otherwise "h:mm a" is used in the device locale.
     */
    static String formatTimeOnly(Date date, TimeZone timeZone, boolean is24HourFormat) {
        if (date == null || timeZone == null) {
            return null;
        }

        SimpleDateFormat df = new SimpleDateFormat("h:mm a", Locale.getDefault());
        if (is24HourFormat && isMilitaryTimeEnabled()) {
            df = new SimpleDateFormat("HH:mm",Locale.getDefault());
            df.setTimeZone(timeZone);
        }
        df.setTimeZone(timeZone);
        return df.format(date);
    }

    /**
     * Public method to convert a String date to a Date object based on predetermined
     * date patterns in DATE_PARSE_PATTERNS. The two digit Year Start is fixed at 2000.
     *
     * This method uses the technique of DateFormatHolder to cache and store the SimpleDateFormat for
     * each thread, so that it is not instantiated multiple times for a single a pattern.
     *
     * @param dateString
     * @return
     */
    public static Date stringToDate(String dateString) {
        Date result = null;

        if (dateString == null || dateString.length() == 0) {
            return result;
        }

        // A bare "yyyy-MM-ddTHH:mm:ss" gets a trailing "Z" so that a pattern ending in Z can
        // consume it completely. It is read as UTC.
        if (DATE_PATTERN_NO_TIMEZONE.matcher(dateString).matches()) {
            dateString += "Z";
        }

        // The length guard matters because a lone "'" both starts and ends with a quote, and
        // substring(1, 0) would throw.
        if (dateString.length() > 1) {
            // If date is in quotes, take the quotes out
            if (dateString.startsWith("'") && dateString.endsWith("'")) {
                dateString = dateString.substring(1, dateString.length() - 1);
            }
        }

        Date partialResult = null;
        // The first pattern that consumes the whole string wins. Otherwise the first prefix match
        // is returned, for example a valid date followed by extra text. Null is returned if no
        // pattern parsed anything.
        for (String potentialMatchDateFormat : DATE_PARSE_PATTERNS) {
            SimpleDateFormat df = DateFormatHolder.formatFor(potentialMatchDateFormat);
            // Two-digit years, as in "dd-MMM-yy", fall in the hundred-year window starting
            // 2000-01-01 UTC, so "13" becomes 2013.
            df.set2DigitYearStart(DEFAULT_TWO_DIGIT_YEAR_START);
            ParsePosition position = new ParsePosition(0);
            result = df.parse(dateString, position);
            // An index of 0 means the pattern matched nothing at the start of the string.
            if(position.getIndex()==0)
                continue;
            else if (position.getIndex() == dateString.length())
                return result;
            else if (partialResult == null)
                partialResult = result;
        }
        return partialResult;
    }

    /**
     * Convert a String date to a Date object based on the provided date patterns.
     * Returns null if no matching pattern was found.
     *
     * @param dateString
     * @param desiredTimezone
     * @param datePatterns
     * @return
     */
    public static Date stringToDate(String dateString, TimeZone desiredTimezone, String... datePatterns) {
        Date resultDate = null;

        for (String datePattern : datePatterns) {
            // The argument order of this overload is pattern, then string, then zone. The first
            // non-null result stops the loop. An empty pattern list gives null and a warning.
            resultDate = stringToDate(datePattern, dateString, desiredTimezone);
            if (resultDate != null)
                break;
        }
        if (resultDate == null) {
            CCLogger.warn(String.format("DateUtility.stringToDate : failed to parse date.  patterns : %s, string to parse : %s, ",
                    Arrays.toString(datePatterns), dateString));
        }
        return resultDate;
    }

	public static Date stringToDate(String pattern, String date, TimeZone desiredTimezone) {
		Date result = null;

		if(pattern == null || date == null || desiredTimezone == null) {
			return result;
		}

		// A fresh formatter is created per call, so no state is shared between threads.
		// parse(String) accepts trailing text after a match.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
		formatter.setTimeZone(desiredTimezone);

		try {
            result = formatter.parse(date);
        } catch (ParseException e) {
            CCLogger.warn(String.format("DateUtility.stringToDate : pattern : %s, string to parse : %s, exception : %s", pattern, date, e.getMessage()));
        }
        return result;
	}

    /**
     * Returns date representation used for storage in SQL, in a format such as: 06/17/2013.
     *
     * @param sqlDate
     * @return String representation of date or null if none is found
     */
    public static String formatSqlRepresentationOfDate(Date sqlDate) {
        if (sqlDate == null) {
            return null;
        }

        return LOCAL_DATABASE_DATE_SHORT_STRING_DATEFORMAT.format(sqlDate);
    }

    public static boolean isDistantPast(Date date) {
        Date distantPast = new Date(0);

        // Null is forced to a nonzero comparison, so only a date of exactly epoch 0 ms counts as
        // distant past.
        int resultOfDateComparison = (date != null) ? date.compareTo(distantPast) : 1;
        return resultOfDateComparison == 0;
    }

    /**
     * Helper method: Takes in date object and returns formatted date string in specified dateFormatter/tz
     * @param date
     * @return readable date
     */
    public static String localDateStringForDateAndFormat(Date date, SimpleDateFormat dateFormatter, TimeZone desiredTimezone) {
        if (date == null || dateFormatter == null) {
            return null;
        }

        // This changes the zone of the passed formatter itself. A shared static formatter keeps
        // the last zone set on it for every later caller.
        dateFormatter.setTimeZone(desiredTimezone);
        return dateFormatter.format(date);
    }

    public static String formattedTimestamp(String pattern, Date timestamp){
        // All steps run under the lock on the shared formatter, so another thread cannot swap its
        // pattern or zone between applyPattern and format.
        synchronized (formatter) {
            if(pattern == null || timestamp == null){
                return null;
            }
            formatter.applyPattern(pattern);
            formatter.setTimeZone(Event.getSelectedEventTimeZone());
            return formatter.format(timestamp);
        }
    }

    /**
     * Formats start date and end date in to user displayable String date/time range. Format is start date/time - end date/time
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static String formatDisplayableStartAndEndDate(String startDate, String endDate) {
        Date startDateObj = SyncDateHelper.getDate(startDate, Event.getSelectedEventTimeZone());
        Date endDateObj = SyncDateHelper.getDate(endDate, Event.getSelectedEventTimeZone());
        return formatDisplayableStartAndEndDate(startDateObj, endDateObj, Event.getSelectedEventTimeZone());
    }
    /**
     * Formats start date and end date in to user displayable String date/time range. Format is start date/time - end date/time
     *
     * @param startDate
     * @param endDate
     * @param desiredTimeZone
     * @return
     */
    public static String formatDisplayableStartAndEndDate(Date startDate, Date endDate, TimeZone desiredTimeZone) {
        return formatDisplayableStartAndEndDate(startDate, endDate, desiredTimeZone, false);
    }
    /**
     * Formats start date and end date in to user displayable String date/time range. Format is start date/time - end date/time
     *
     * @param startDate
     * @param endDate
     * @param desiredTimeZone
     * @return
     */
    public static String formatDisplayableStartAndEndDate(Date startDate, Date endDate, TimeZone desiredTimeZone, boolean is24HourFormat) {
        StringBuilder sb = new StringBuilder();

        // A null zone falls back to UTC.
        if (desiredTimeZone == null) {
            desiredTimeZone = TimeZone.getTimeZone("UTC");
        }

        // Format start date
        if (startDate != null && !DateUtility.isDistantPast(startDate)) {
            sb.append(formatDisplayableDate(startDate, desiredTimeZone));
            sb.append(", ");
            sb.append(DateUtility.formatTimeOnly(startDate, desiredTimeZone, is24HourFormat));
        } else {
            sb.append("?");
        }

        sb.append(" - ");

        // Format end date
        if (endDate != null && !DateUtility.isDistantPast(endDate)) {
            // A missing start counts as a different day, so the end is then printed with its date.
            if (isOnDifferentDay(startDate, endDate, desiredTimeZone)) {
                sb.append(formatDisplayableDate(endDate, desiredTimeZone));
                sb.append(", ");
            }

            sb.append(DateUtility.formatTimeOnly(endDate, desiredTimeZone, is24HourFormat));
        } else {
            sb.append("?");
        }

        return sb.toString();
    }

	/**
	 * Formats the date as weekday, month and day using the best pattern for the device locale.
	 *
	 * @param date
	 * @param timeZone
	 * @return
	 */
	static String formatDisplayableDate(Date date, TimeZone timeZone) {
		String pattern = "EEEE, MMM d";
        // The best pattern reorders and localizes the weekday, month and day fields for the device
        // locale, for example putting the day before the month.
        String dateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

		sdf.setTimeZone(timeZone);

		return sdf.format(date);
	}

	/**
	 * Helper method: Returns true if start date and end date are on different days. False otherwise.
	 *
	 * @param startDate
	 * @param endDate
	 * @param desiredTimeZone
	 * @return
	 */
    private static boolean isOnDifferentDay(Date startDate, Date endDate, TimeZone desiredTimeZone) {
        // If either date is null, the dates are treated as being on different days.
        if (startDate == null || endDate == null) {
            return true;
        }

        // Both calendars use the same zone, so the day comparison reflects that zone's calendar
        // day.
        Calendar cal1 = Calendar.getInstance();
        if (desiredTimeZone != null) {
            cal1.setTimeZone(desiredTimeZone);
        } else {
            // Sets the calendar timezone to the timezone for the current device
            cal1.setTimeZone(TimeZone.getDefault());
        }
        cal1.setTime(startDate);

        Calendar cal2 = Calendar.getInstance();
        if (desiredTimeZone != null) {
            cal2.setTimeZone(desiredTimeZone);
        } else {
            // Sets the calendar timezone to the timezone for the current device
            cal2.setTimeZone(TimeZone.getDefault());
        }
        cal2.setTime(endDate);

        return !isSameDay(cal1, cal2);
    }

	public static String formatDisplayableStartAndEndTime(Date startDate, Date endDate) {
		StringBuilder sb = new StringBuilder();
		if (startDate != null && !DateUtility.isDistantPast(startDate)) {
			sb.append(DateUtility.formatTimeOnly(startDate, Event.getSelectedEventTimeZone()));
		} else {
			sb.append("?");
		}

		sb.append(" - ");
		if (endDate != null && !DateUtility.isDistantPast(endDate)) {
			sb.append(DateUtility.formatTimeOnly(endDate, Event.getSelectedEventTimeZone()));
		} else {
			sb.append("?");
		}

		return sb.toString();
	}

	/**
	 *
	 * Helper method:
	 * Takes as input a date string in the format: yyyy-MM-dd and converts it to a
	 * date object, then checks if it is the same day as today.
	 *
	 * @param dateString
	 * @param tz
	 *
	 * @return boolean if the date is the same day as today
	 */
	public static boolean isToday(String dateString, TimeZone tz) {
		if (dateString == null || tz == null) {
			return false;
		}

		Calendar cal = Calendar.getInstance(tz);
		// The string is parsed as midnight in tz, and the comparison also runs in tz, so the day
		// cannot shift across zones.
		Date date = stringToDate("yyyy-MM-dd", dateString, tz);
		if (date == null) {
			return false;
		}

		cal.setTime(date);
		return isToday(cal);
	}

	/**
	 *
	 * Helper Method:
	 * Take as input a calendar object and checks if it is the same day as today.
	 * The input cal is expected to be in the TimeZone that it wants to be
	 * compared to.
	 *
	 * @param date
	 * @return boolean representing if it is the same day as today
	 */
	public static boolean isToday(Calendar date) {
		// "Today" is taken in the input calendar's own zone. A null input gives false through
		// isSameDay.
		Calendar today = (date != null) ? Calendar.getInstance(date.getTimeZone()) : null;
		return isSameDay(date, today);
	}

	/**
	 *
	 * Helper Method:
	 * Take as input a calendar object and checks if it is the same day as yesterday.
	 *
	 * @param date
	 * @return boolean representing if it is the same day as yesterday
	 */
	public static boolean isYesterday(Calendar date) {
		Calendar yesterday = (date != null) ? Calendar.getInstance(date.getTimeZone()) : null;

		if (yesterday == null) {
			return false;
		}

		// Subtracting one day rolls correctly across month and year starts, so Jan 1 maps to Dec
		// 31 of the prior year.
		yesterday.add(Calendar.DATE, -1);

		return isSameDay(date, yesterday);
	}

	public static boolean isSameDay(Calendar date1, Calendar date2) {
		if (date1 != null && date2 != null) {
			// Each calendar's fields are read in its own zone. Day, month and year must all match.
			return date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH) &&
					date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
					date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
		}

		return false;
	}

	/**
	 * Formats a date range using device locale and the given timezone.
	 *
	 * @param context
	 * @param rangeStart
	 * @param rangeEnd
     * @param timeZoneFormatted
	 * @return
	 */
	public static String formatDateRange(Context context, long rangeStart, long rangeEnd, String timeZoneFormatted) {
		if ( context == null ) {
			return "";
		}

		int timeFormatOption = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR;

		// The end is widened by 1 ms, so a range whose start equals its end is still non-empty.
		// The zone argument is a time zone ID string.
		return DateUtils.formatDateRange(context, new Formatter(new StringBuilder(), Locale.getDefault()), rangeStart, rangeEnd + 1, timeFormatOption, timeZoneFormatted).toString();
	}

	public static boolean isCurrentHour(Calendar date) {
		Calendar now = (date != null) ? Calendar.getInstance(date.getTimeZone()) : null;

		//check matching YYYY MM DD HH
		return date != null && now != null &&
				date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
				date.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
				date.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
				date.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY);

	}

	/**
	 * Helper method: Returns time interval of the hour the desired Calendar is
	 * in. NOTE: THERE ARE 4 TIME INTERVALS PER EACH HOUR
	 *
	 * @param desiredCalendar
	 * @return
	 *
	 * @see ScheduleItem.TimeInterval
	 */
	public static ScheduleItem.TimeInterval getTimeInterval(Calendar desiredCalendar) {
		// Get the current min
		ScheduleItem.TimeInterval timeInterval;
		// Quarters: 0–14 → INTERVAL_00, 15–29 → INTERVAL_15, 30–44 → INTERVAL_30, 45–59 →
		// INTERVAL_45. MINUTE is always 0–59, so the null branch is not reached. A null calendar
		// throws.
		int minuteInDesiredTime = desiredCalendar.get(Calendar.MINUTE);
		if (minuteInDesiredTime >= 0 && minuteInDesiredTime < 15) {
			timeInterval = ScheduleItem.TimeInterval.INTERVAL_00;
		} else if (minuteInDesiredTime >= 15 && minuteInDesiredTime < 30) {
			timeInterval = ScheduleItem.TimeInterval.INTERVAL_15;
		} else if (minuteInDesiredTime >= 30 && minuteInDesiredTime < 45) {
			timeInterval = ScheduleItem.TimeInterval.INTERVAL_30;
		} else if (minuteInDesiredTime >= 45 && minuteInDesiredTime <= 59) {
			timeInterval = ScheduleItem.TimeInterval.INTERVAL_45;
		} else {
			timeInterval = null;
		}

		return timeInterval;
	}

    /**
     * @param createdAt
     *
     * @return number of seconds
     */
    public static long getElapsedTimeInSecondsSinceCreation(Date createdAt) {
        return getElapsedTimeInSecondsSinceCreation(createdAt, false);
    }

    /**
     * @param createdAt
     * @param roundToTheFiveNearestSecond
     *
     * @return number of seconds
     */
    public static long getElapsedTimeInSecondsSinceCreation(Date createdAt, boolean roundToTheFiveNearestSecond) {
        if (createdAt == null) {
            throw new InvalidParameterException("createdAt cannot be null.");
        }

        long createdAtMillis = createdAt.getTime();

        // Date.getTime() is epoch milliseconds, so the UTC calendar gives the same "now" in any
        // zone. Division truncates toward zero.
        long timeSinceCreationMillis = getCalendarNowUTC().getTimeInMillis() - createdAtMillis;
        long timeSinceCreationSeconds = timeSinceCreationMillis / 1000;

        if (roundToTheFiveNearestSecond) {
            // For example, 12 s becomes 15 s and 15 s stays 15 s. Results are always rounded up to
            // a multiple of 5.
            long timeSinceOnLastFiveSeconds = timeSinceCreationSeconds % 5;
            if (timeSinceOnLastFiveSeconds != 0) {
                // Round to next upper 5 seconds mark
                timeSinceCreationSeconds = timeSinceCreationSeconds + (5 - timeSinceOnLastFiveSeconds);
            }
        }
        return timeSinceCreationSeconds;
    }

    private static Calendar getCalendarNowUTC() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * @param createdAt
     *
     * @return number of minutes
     */
    public static long getElapsedTimeInMinutesSinceCreation(Date createdAt) {
        if (createdAt == null) {
            throw new InvalidParameterException("createdAt cannot be null.");
        }

        long createdAtMillis = createdAt.getTime();

        long timeSinceCreationMillis = getCalendarNowUTC().getTimeInMillis() - createdAtMillis;
        // Truncates: 119 999 ms gives 1 minute.
        long timeSinceCreationMinutes = timeSinceCreationMillis / 60000L;

        return timeSinceCreationMinutes;
    }

    /**
     * @param createdAt
     *
     * @return number of hours
     *
     */
    public static long getElapsedTimeInHoursSinceCreation(Date createdAt) {
        if (createdAt == null) {
            throw new InvalidParameterException("createdAt cannot be null.");
        }

        long createdAtMillis = createdAt.getTime();

        long timeSinceCreationMillis = getCalendarNowUTC().getTimeInMillis() - createdAtMillis;
        long timeSinceCreationHours = timeSinceCreationMillis / 3600000L;

        return timeSinceCreationHours;
    }

    /**
     * Returns a smart String format of the elapsed time since creation specified in the parameter. This method
     * will use different formats depending on how old the given date is:
     *     minutes (e.g. 5 mins) below one hour
     *     hours (e.g. 3 hours) below one day
     *     otherwise the time if today, "Yesterday", or the date (e.g. 06/17/2013)
     *
     * @param createdAt Date specifying when a process or object was created
     *
     * @return String representation of the elapsed time
     */
    public static String getElapsedTimeInSmartFormat(Date createdAt) {
        String elapsedTime = null;

        // minutes ago
        final long elapsedTimeMinutes = getElapsedTimeInMinutesSinceCreation(createdAt);
        // For example, 59 min gives "59 mins" and 90 min gives "1 hour". From 24 hours on, a
        // timestamp is used instead.
        if (elapsedTimeMinutes < 60) {
            elapsedTime = StringUtility.getFormattedStringForPluralNumbers(elapsedTimeMinutes, "%s min", "%s mins");
        } else {
            // hours ago
            final long elapsedTimeHours = getElapsedTimeInHoursSinceCreation(createdAt);
            if (elapsedTimeHours < 24) {
                elapsedTime = StringUtility.getFormattedStringForPluralNumbers(elapsedTimeHours, "%s hour", "%s hours");
            } else {
                elapsedTime = getTimestamp(createdAt);
            }
        }

        return elapsedTime;
    }

    private static String getTimestamp(Date theDate) {
        // Today and yesterday are judged in the device zone, while the time text uses the selected
        // event zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(theDate);

        // Add timestamp
        String timestamp;
        if (isToday(cal)) {
            timestamp = DateUtility.formatTimeOnly(theDate, Event.getSelectedEventTimeZone());
        } else if (isYesterday(cal)) {
            timestamp = "Yesterday";
        } else {
            timestamp = DateUtility.formatSqlRepresentationOfDate(theDate);
        }

        return timestamp;
    }

    /**
     *
     * @param date1
     * @param date2
     * @return the absolute difference in number of minutes between two dates.
     */
    public static int differenceInMinutes(Date date1, Date date2){
        if(date1 == null || date2 == null ){
            throw new InvalidParameterException("Neither date nor other Date can be null");
        }
        // Absolute, so argument order does not matter. The minute count is narrowed to int.
        long diffTimeInMillis = Math.abs(date1.getTime() - date2.getTime());

        return (int) (diffTimeInMillis / 60000);
    }

    public static int differenceInDays(Date date1, Date date2){
        // Truncates: 2879 min gives 1 day.
        return differenceInMinutes(date1, date2)/1440;
    }

    public static Date getCustomActivityStartDateTime(Date date, TimeZone timeZone) {

        Calendar activityDate = Calendar.getInstance(timeZone);

        activityDate.setTime(date);
        // For a date on the current day, rounding starts from now rather than from the given time.
        if (DateUtility.isToday(activityDate)) {
            activityDate.setTime(Calendar.getInstance(timeZone).getTime());
        }

        int minutes = activityDate.get(Calendar.MINUTE);

        // From :45 on, the time moves to the top of the next hour, so 10:45 becomes 11:00.
        if (minutes >= 45) { //move the startDate to the next hour 0 minutes
            activityDate.set(Calendar.HOUR, activityDate.get(Calendar.HOUR) + 1);
            activityDate.set(Calendar.MINUTE, 0);
        } else {
            // Rounds up to the next quarter. For 22 min: 22 / 15 = 1, remainder 7, so 2 × 15 = 30.
            // 10:15 stays as is.
            int intervalStartInMinutes = minutes / 15; //the quarter the time is in
            int remainder = minutes % 15;
            if (remainder > 0) {
                intervalStartInMinutes += 1;
            }
            intervalStartInMinutes *= 15; //convert it back to minutes with 0, 15, 30 or 45 for the remaining minutes

            activityDate.set(Calendar.MINUTE, intervalStartInMinutes);
        }

        return activityDate.getTime();
    }

    public static String formatDateToDeviceTimezone(Date date) {
        SimpleDateFormat dateFormat = DATE_ONLY_FORMATTER_DB_DEVICE_TIMEZONE;
        // The shared formatter is reset to the device zone on every call.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Determine if the user has time displays set to Military time or not
     *
     * @return
     *  true - if time displays are set to Military time (aka. 24 hour format)
     *  false - if not
     */
    public static boolean isMilitaryTimeEnabled() {
        return android.text.format.DateFormat.is24HourFormat(ApplicationDelegate.getContext());
    }

	public static Calendar parseDate(String dtString, SimpleDateFormat dtFormat){
		// Null or empty input gives null. The calendar carries the formatter's zone.
		if( TextUtils.isEmpty(dtString)){
			return null;
		}else{
			try {
				Date d = dtFormat.parse(dtString);
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTimeZone(dtFormat.getTimeZone());
				calendar.setTime(d);
				return calendar;

			} catch (ParseException e) {
				CCLogger.error(TAG, "parseDate: ", e.getMessage());
				return null;
			}
		}
	}

	public static String formatDate(Calendar cal, SimpleDateFormat dtFormat){
		// cal must not be null.
		return formatDate(cal.getTime(), dtFormat);
	}

	public static String formatDate(Date date, SimpleDateFormat dtFormat){
		String dateStr="";
		if( date == null || dtFormat == null){
			return dateStr;
		}else{
			dateStr = dtFormat.format(date);
			// Keeps the first space-separated token plus at most two characters of the second. For
			// example, "Jun 17, 10:30 AM" becomes "Jun 17", and "10:30 AM" is unchanged.
			String[] dtArray = dateStr.split(" ");
			if(dtArray.length > 1 && dtArray[1].length() > 1){
				dateStr = dtArray[0] + " " + dtArray[1].substring(0, 2);
			}else if(dtArray.length > 1){
				dateStr = dtArray[0] + " " + dtArray[1];
			}else {
				dateStr = dtArray[0];
			}
			return dateStr;
		}
	}

    /**
     * Used as the start date for converting 2 digit years to 4 digits, when converting Strings
     * to Dates. Default is January 1, 2000
     */
    private static final Date DEFAULT_TWO_DIGIT_YEAR_START;

    static {
        /**
         * Default start date for two digit year is set at January 1st, 2000 UTC
         */
        Calendar defaultTwoDigitYearStart = Calendar.getInstance();
        // The zone is set before set(...), so the fields mean 2000-01-01 00:00:00 UTC rather than
        // device-local midnight.
        defaultTwoDigitYearStart.setTimeZone(TimeZone.getTimeZone("UTC"));
        defaultTwoDigitYearStart.set(2000, 0, 1, 0, 0, 0);
        // set(...) leaves the milliseconds of "now" in place, so they are cleared to get an exact
        // boundary.
        defaultTwoDigitYearStart.set(Calendar.MILLISECOND, 0);
        DEFAULT_TWO_DIGIT_YEAR_START = defaultTwoDigitYearStart.getTime();
    }

}
