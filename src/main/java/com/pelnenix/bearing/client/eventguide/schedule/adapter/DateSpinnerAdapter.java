package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.pelnenix.bearing.client.model.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The days of the schedule's day spinner. Each row's "display_text" is either "year month day weekday" (as
 * "2020 01 31 5") or the text of the rows before or after the event, which are shown as they are.
 */
public class DateSpinnerAdapter extends CursorAdapter {

    public DateSpinnerAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getDisplayText(getDisplayText(cursor)));
    }

    /**
     * @return the day of the row as "yyyy-MM-dd", or the text of a before/after event row
     */
    public String getFormattedItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        String displayText = getDisplayText(cursor);
        Calendar day = parseDay(displayText, TimeZone.getDefault());
        if (day == null) {
            return displayText;
        }
        return String.format(Locale.US, "%04d-%02d-%02d",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @return the row of the given day; for a day before (or after) every row, the first (or last) day row;
     * -1 when there are no rows
     */
    public int getClosestPositionToDate(Event event, Calendar calendar) {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.getCount() == 0) {
            return -1;
        }
        TimeZone timeZone = TimeZone.getTimeZone(event.getTimeZone());
        String wanted = dayKey(calendar);
        int firstDay = -1;
        int lastDay = -1;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            Calendar day = parseDay(getDisplayText(cursor), timeZone);
            if (day == null) {
                continue;
            }
            String key = dayKey(day);
            if (key.equals(wanted)) {
                return i;
            }
            if (firstDay == -1) {
                firstDay = i;
                if (wanted.compareTo(key) < 0) {
                    return i;
                }
            }
            lastDay = i;
        }
        return lastDay != -1 ? lastDay : 0;
    }

    private static String getDisplayText(Cursor cursor) {
        int index = cursor.getColumnIndex("display_text");
        return index >= 0 ? cursor.getString(index) : null;
    }

    /**
     * @return the row's text as shown: a day as "Fri, Jan 31", other rows unchanged
     */
    private static String getDisplayText(String displayText) {
        Calendar day = parseDay(displayText, TimeZone.getDefault());
        if (day == null) {
            return displayText;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        format.setTimeZone(day.getTimeZone());
        return format.format(day.getTime());
    }

    private static Calendar parseDay(String displayText, TimeZone timeZone) {
        if (displayText == null) {
            return null;
        }
        String[] parts = displayText.trim().split(" ");
        if (parts.length < 3) {
            return null;
        }
        try {
            Calendar day = Calendar.getInstance(timeZone);
            day.clear();
            day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            return day;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String dayKey(Calendar day) {
        return String.format(Locale.US, "%04d-%02d-%02d",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }
}
