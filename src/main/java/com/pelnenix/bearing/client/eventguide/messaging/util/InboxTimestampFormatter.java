package com.pelnenix.bearing.client.eventguide.messaging.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the send time of the last message of a conversation for the inbox: the time for today's
 * messages, the weekday for the past week, the day and month for this year, else the full date.
 */
public class InboxTimestampFormatter
{
    private final Context context;

    public InboxTimestampFormatter( Context context )
    {
        this.context = context;
    }

    /**
     * @param time the send time, in milliseconds since the epoch
     */
    public String timestampForTime( long time )
    {
        Date date = new Date( time );
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime( date );

        // Clones are used so that now keeps the current time for the year comparison below.
        Calendar startOfToday = (Calendar) now.clone();
        startOfToday.set( Calendar.HOUR_OF_DAY, 0 );
        startOfToday.set( Calendar.MINUTE, 0 );
        startOfToday.set( Calendar.SECOND, 0 );
        startOfToday.set( Calendar.MILLISECOND, 0 );
        Calendar startOfWeek = (Calendar) startOfToday.clone();
        // Today plus the six days before it form a seven-day window. On a Wednesday it starts at
        // midnight of the previous Thursday.
        startOfWeek.add( Calendar.DAY_OF_YEAR, -6 );

        // Times from midnight today on, including future ones, show the time of day.
        if ( !then.before( startOfToday ) )
        {
            return DateFormat.getTimeFormat( context ).format( date );
        }
        if ( !then.before( startOfWeek ) )
        {
            return new SimpleDateFormat( "EEE", Locale.getDefault() ).format( date );
        }
        // This is reached only when the time is older than the week window. Same calendar year
        // shows day and month in the locale's order.
        if ( then.get( Calendar.YEAR ) == now.get( Calendar.YEAR ) )
        {
            return new SimpleDateFormat( DateFormat.getBestDateTimePattern( Locale.getDefault(), "MMMd" ), Locale.getDefault() ).format( date );
        }
        return DateFormat.getDateFormat( context ).format( date );
    }
}
