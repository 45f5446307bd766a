/*
 * Base for sync helpers that keeps the last response date in memory, starting at epoch zero. It
 * also reads and writes sync timestamps as named event settings. Reading truncates and parses the
 * stored string and falls back to epoch zero. Writing creates the setting if it is absent and
 * formats the date in UTC with the hub format. A failed save is logged, not thrown.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;

public abstract class AbstractSyncHelper {
    private static final String TAG = AbstractSyncHelper.class.getSimpleName();

    private Date _lastResponseDate = new Date(0);

    public Date getLastResponseDate() {
        return _lastResponseDate;
    }

    public void setLastResponseDate(Date lastResponseDate) {
        this._lastResponseDate = lastResponseDate;
    }

    public Date fetchSyncEventSetting(String key) {
        Date date = null;
        String dateString = EventSetting.settingValueForName(key);
        if (dateString != null) {
            // Keeps only the first 23 characters before parsing.
            dateString = dateString.substring(0, 23);
            date = DateUtility.stringToDate(dateString);
        }
        // A missing setting or a string that does not parse both give epoch zero, so callers
        // always get a date.
        return date != null ? date : new Date(0);
    }

    public static void persistSyncEventSetting(String key, Date date) {
        EventSetting setting = EventSetting.settingForName(key);

        if (setting == null) {
            setting = new EventSetting();
            setting.setAttributeName(key);
        }

        // A null date is stored as epoch zero, matching the fallback used when fetching.
        Date responseDate = date != null ? date : new Date(0);
        String dateString = DateUtility.localDateStringForDateAndFormat(responseDate, DateUtility.HUB_DATE_FORMATTER, DateFormatterConstants.UTC_TZ);
        setting.setAttributeValue(dateString);

        try {
            setting.save();
        } catch(Exception e) {
            // A failed save is only logged, so the caller carries on with the setting unsaved.
            CCLogger.warn(TAG, "persistSyncEventSetting", "failed to save " + key + ": " + e.getMessage());
        }
    }
}
