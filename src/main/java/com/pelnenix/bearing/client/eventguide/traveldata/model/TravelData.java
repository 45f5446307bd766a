/*
 * Wraps a JSON object and reads its fields as strings or calendars, returning null when the object
 * is unset or the field is absent or JSON null. Subclasses call the two add helpers to turn fields
 * into TravelDataViewItem rows for a list. A helper adds no row when its field is empty or fails
 * to parse. setContent must be called first, because until then every read returns null.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewItem;
import com.pelnenix.util.CCLogger;

import java.util.Calendar;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Abstract base class for travel data backed by a JSON object.
 */
public abstract class TravelData implements ITravelData
{
    /**
     * Held as given, and a null value makes every getter return null.
     */
    private JSONObject content;

    public void setContent(JSONObject content)
    {
        this.content = content;
    }

    public String getStringFromKey(String key)
    {
        if(content == null || content.isNull(key))
        {
            return null;
        }
        else
        {
            // optString turns non-string values, such as numbers, into their text form.
            return content.optString(key);
        }
    }

    public Calendar getCalendarFromKey(String key)
    {
        if(content == null || content.isNull(key))
        {
            return null;
        }
        else
        {
            String data = null;
            // Expects an ISO-8601 timestamp whose offset is written with a colon, such as +02:00.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
            try
            {
                // withOffsetParsed keeps the offset from the text as the zone, so a value ending
                // in +02:00 gives a Calendar in that offset rather than in the device zone.
                return formatter.withOffsetParsed().parseDateTime(content.optString(key)).toCalendar(null);
            }
            catch (IllegalArgumentException e)
            {
                data = content.optString(key);
                // A parse failure is logged and then falls through to return null, so the calendar
                // helper adds no row.
                CCLogger.error(TravelData.class, "getCalendarFromKey", "Error parsing date: " + data + "\n Error: " + e.getMessage());
            }
        }
        return null;
    }

    protected void addTravelDataViewItemTypeString(List listToAddTo, String key, int titleId)
    {
        String data = getStringFromKey(key);
        if(TextUtils.isEmpty(data))
        {
            return;
        }

        // The adapter's default branch shows type 2 as plain text.
        listToAddTo.add(new TravelDataViewItem.Builder()
                .itemType(2) // string item
                .titleStringRes(titleId)
                .content(data)
                .build());
    }

    protected void addTravelDataViewItemTypeCalendar(List listToAddTo, String key, int titleId,
                                                     int type)
    {
        Calendar cal = getCalendarFromKey(key);
        if(cal == null)
        {
            return;
        }

        listToAddTo.add(new TravelDataViewItem.Builder()
                .itemType(type)
                .titleStringRes(titleId)
                .calendar(cal)
                .build());
    }
}
