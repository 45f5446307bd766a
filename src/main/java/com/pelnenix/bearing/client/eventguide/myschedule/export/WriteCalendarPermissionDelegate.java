/*
 * After the permission delegate reports a grant, takes the selected event and works on a pool
 * thread. It finds or creates a local calendar named after the event under a fixed account name,
 * deletes all of that calendar's events, then inserts one calendar event per row of the user's
 * my-schedule list, leaving out declined invitations. Runtime errors from the export are logged,
 * not thrown. Only the application context is kept, since the work can outlive the screen that
 * asked for it.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.export;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;

import java.util.Date;
import java.util.TimeZone;

/**
 * Once the calendar permissions are granted, writes the user's schedule of the selected event to a calendar of the
 * device named after the event (in the given color), replacing what an earlier export wrote there
 */
public class WriteCalendarPermissionDelegate extends PermissionDelegate {

    private static final String TAG = WriteCalendarPermissionDelegate.class.getSimpleName();
    /**
     * Used both to look up and to create the calendar; changing it would create a new calendar
     * instead of reusing the one from earlier exports.
     */
    private static final String ACCOUNT_NAME = "Event schedules";

    private final Context context;
    private final int color;

    public WriteCalendarPermissionDelegate(Context context, String[] permissions, int color) {
        super(context, permissions);
        this.context = context.getApplicationContext();
        this.color = color;
    }

    @Override
    public void onPermissionGranted() {
        final Event event = Event.getSelectedEvent();
        // With no selected event there is nothing to name the calendar after, so nothing is
        // written.
        if (event == null) {
            return;
        }
        // The calendar provider calls block, so they run off the main thread; the pool executor
        // keeps them from queuing behind other serial AsyncTasks.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    exportSchedule(event);
                } catch (RuntimeException e) {
                    CCLogger.error(TAG, "exportSchedule", "could not write the schedule to the calendar", e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void exportSchedule(Event event) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = findOrCreateCalendar(resolver, event.getName());
        // A result of -1 means the calendar could not be created, so no events are written.
        if (calendarId < 0) {
            return;
        }
        // Clearing every event of this calendar first means a repeated export replaces the
        // schedule rather than duplicating it.
        resolver.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID + " = ?",
                new String[]{String.valueOf(calendarId)});

        ScheduleCriteriaHelper criteria = new ScheduleCriteriaHelper.Builder()
                .listName("my-schedule")
                .ignoreState(ScheduleItemInvitee.State.DECLINED)
                .onlyLoggedInUser(User.getInstance().getIdent())
                .build();
        // Start and end strings are read in the event's time zone.
        TimeZone timeZone = Event.getSelectedEventTimeZone();
        Cursor cursor = resolver.query(criteria.getListUri(), null, criteria.getSelection(), criteria.getSelectionArgs(),
                criteria.getSortOrder());
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Date start = DateUtility.stringToDate(string(cursor, "start_datetime"), timeZone, DateUtility.DATE_PARSE_PATTERNS);
                Date end = DateUtility.stringToDate(string(cursor, "end_datetime"), timeZone, DateUtility.DATE_PARSE_PATTERNS);
                // Rows whose start cannot be parsed are skipped; a missing end gives an event that
                // ends at its start.
                if (start == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.TITLE, string(cursor, "name"));
                values.put(CalendarContract.Events.EVENT_LOCATION, string(cursor, "location_name"));
                String description = string(cursor, "activity_description");
                // The activity description is used when present, otherwise the row's note.
                values.put(CalendarContract.Events.DESCRIPTION, TextUtils.isEmpty(description) ? string(cursor, "note") : description);
                values.put(CalendarContract.Events.DTSTART, start.getTime());
                values.put(CalendarContract.Events.DTEND, (end != null ? end : start).getTime());
                // With no event time zone, the device's default zone is stored.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone != null ? timeZone.getID() : TimeZone.getDefault().getID());
                resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            }
        } finally {
            cursor.close();
        }
    }

    private long findOrCreateCalendar(ContentResolver resolver, String name) {
        // One calendar per event name under this account, so two events with the same name share a
        // calendar.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? AND "
                        + CalendarContract.Calendars.NAME + " = ?",
                new String[]{ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL, name}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        // The provider lets only a sync adapter create calendars, so the insert claims that role
        // for this local account.
        Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        // Owner access lets events be written to the new calendar.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        Uri created = resolver.insert(calendarsUri, values);
        // The new calendar's id is the last segment of the returned URI; a null URI yields -1.
        return created != null ? Long.parseLong(created.getLastPathSegment()) : -1;
    }

    private static String string(Cursor cursor, String column) {
        // A column missing from the cursor yields null instead of an exception.
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
