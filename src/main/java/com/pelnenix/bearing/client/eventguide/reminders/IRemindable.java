package com.pelnenix.bearing.client.eventguide.reminders;

import android.os.Parcelable;

import java.util.Date;

/**
 * An item that starts at a given time and that the user can be reminded of
 */
public interface IRemindable extends Parcelable {

    /**
     * Table of the item, saved with its reminder to find it again
     */
    String getTableName();

    String getOid();

    Date getStartDatetime();

    String getReminderTitle();

    String getReminderText();
}
