/*
 * Wraps one event's game timing record: the end instant, the local end date and time, and the
 * event's time zone. load reads those four columns from the game content provider. parse turns
 * server JSON into a row's values. The instance methods turn the stored strings into an ended
 * check and a display string. Both date methods swallow parse errors and fall back instead of
 * throwing.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.util.date.DateFormatterConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {

    /**
     * When built by load this holds only the four timing columns; event_oid and enabled, which
     * parse produces, are never read here.
     */
    private ValueStore values = new ValueStore();

    public GameInfo(ContentValues cv) {
        values.setValues(cv);
    }

    public String getEndsAt() {
        return values.getAsString("ends_at");
    }
    
    public String getEndDate() {
        return values.getAsString("end_date");
    }
    
    public String getEndTime() {
        return values.getAsString("end_time");
    }
    
    public String getTimeZone() {
        return values.getAsString("time_zone");
    }
    
    /**
     * Reads ends_at as a UTC timestamp with milliseconds and a literal Z, then checks whether the
     * current instant is past it. An unparseable value counts as not ended.
     */
    public boolean hasEnded() {
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(DateFormatterConstants.UTC_TZ);
        
        try {
            Date gameEnds = df.parse(getEndsAt());
            Calendar cal = Calendar.getInstance(DateFormatterConstants.UTC_TZ);
            cal.setTime(gameEnds);
            // after compares instants, so the device's default zone on this calendar does not
            // shift the result.
            return Calendar.getInstance().after(cal);
        } catch (ParseException e) { }
        
        return false;
        
    }
    
    /**
     * Joins end_date and end_time, reads them as wall-clock time in the game's own zone, and
     * reprints them in that same zone with a short weekday and month first, e.g. a time of
     * 18:30:00 ends as 6:30 PM.
     */
    public String getFormattedEndDate() {
        String tzId = getTimeZone();
        // An id TimeZone does not recognise yields GMT, so an unknown zone still formats instead
        // of failing.
        TimeZone tz = TimeZone.getTimeZone (tzId);
        
        SimpleDateFormat parsedf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        parsedf.setTimeZone(tz);
        
        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, h:mm a");
        df.setTimeZone(tz);
        
        String returnDateString = getEndDate() + " " + getEndTime();
        
        try {
            Date inputDate = parsedf.parse(returnDateString);
            returnDateString = df.format((inputDate));
        } catch (ParseException e) { }
        
        // After a parse failure this is still the raw "date time" text.
        return returnDateString;
    }
    
    /**
     * Every field is required: a missing key makes getString or getBoolean throw JSONException.
     * enabled is stored as 1 or 0.
     */
    public static ContentValues parse(JSONObject json) throws JSONException {
        ContentValues cv = new ContentValues();
        
        cv.put("event_oid", json.getString("event_oid"));
        cv.put("enabled", json.getBoolean("enabled") ? 1 : 0);
        cv.put("ends_at", json.getString("ends_at"));
        cv.put("end_date", json.getString("end_date"));
        cv.put("end_time", json.getString("end_time"));
        cv.put("time_zone", json.getString("time_zone"));
        
        return cv;
    }
    
    /**
     * Returns null when the provider gives no cursor or no row matches the event. Only the first
     * matching row is used, and the cursor is closed on every path.
     */
    public static GameInfo load(ContentResolver cr, String eventOid) {
        Uri uri = GameContentProvider.getUri("game_info");
        
        Cursor cursor = null;
        
        try {
            cursor = cr.query(
                    uri, 
                    new String[] {"ends_at", "end_date", "end_time", "time_zone"},
                    "event_oid = ?", 
                    new String[] {eventOid}, 
                    null);
            
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
        
                ContentValues cv = new ContentValues(4);
                DatabaseUtils.cursorStringToContentValues(cursor, "ends_at", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "end_date", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "end_time", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "time_zone", cv);
                
                return new GameInfo(cv);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return null;
    }
}
