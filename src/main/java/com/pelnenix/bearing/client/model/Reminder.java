/*
 * Persists a reminder that points at a schedule item or session through a table name and record
 * oid, together with its fire date, start date, text and owning event oid. Column values live in
 * the SyncObject key/value store under the names registered in propertyNamesAndTypes. The display
 * title is a plain field outside those columns, and it travels only through the Parcel.
 * getRemindable resolves the target row in that event's database. updateAllReminders walks every
 * stored reminder, recomputes fire dates when a target's start has moved, saves each reminder and
 * then has ReminderManager register alarms for the event.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;
import com.pelnenix.bearing.client.eventguide.reminders.ReminderManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@DatabaseTable(tableName = "reminders")
@DBContext(DBContext.DBContextType.EVENT)
public class Reminder extends SyncObject implements Parcelable {
    /**
     * Log tag for the save failures reported in updateAllReminders.
     */
    private static final String TAG = Reminder.class.getSimpleName();

    /**
     * In-memory title that is not registered as a column, so it is kept only by the Parcel
     * methods. The constructor, updateWithRemindable and reminderForRemindable fill it; while it
     * is null, getReminderTitle falls back to the live remindable.
     */
    private String reminderTitle;

    public Reminder() {
    }

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(String value) {
        put("entity_table_name", value);
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    public void setEntityRecordOid(String value) {
        put("entity_record_oid", value);
    }

    public String getReminderText() {
        return getAsString("reminder_text");
    }

    public void setReminderText(String value) {
        put("reminder_text", value);
    }

    public Date getFireDate() {
        return getAsEventDate("fire_date");
    }

    /**
     * Reads the same fire_date column as the no-argument getter, but through getDateForTimezone
     * with a zone the caller supplies.
     */
    public Date getFireDate(TimeZone senderTimeZone) {
        return getDateForTimezone("fire_date", senderTimeZone);
    }

    public void setFireDate(Date value) {
        putEventTimeZone("fire_date", value);
    }

    public void setViewed(boolean value) {
        put("viewed", Boolean.valueOf(value));
    }

    public Date getStartDatetime() {
        return getAsEventDate("start_datetime");
    }

    /**
     * Writes the same start_datetime column with the same putEventTimeZone call as
     * setStartDatetime.
     */
    public void setStartDatetimeLocal(Date value) {
        putEventTimeZone("start_datetime", value);
    }

    public void setStartDatetime(Date value) {
        putEventTimeZone("start_datetime", value);
    }

    public String getNotificationState() {
        return getAsString("notification_state");
    }

    public void setNotificationState(String value) {
        put("notification_state", value);
    }

    public String getEventOid() {
        return getAsString("event_oid");
    }

    public void setEventOid(String value) {
        put("event_oid", value);
    }

    /**
     * A cached title wins. Otherwise getRemindable queries the event database on every call and
     * the fetched title is returned without being stored. The result is null when the target
     * cannot be resolved.
     */
    public String getReminderTitle() {
        if (this.reminderTitle == null) {
            IRemindable objectToRemind = getRemindable();
            if (objectToRemind != null) {
                return objectToRemind.getReminderTitle();
            } else {
                return this.reminderTitle;
            }
        }
        return this.reminderTitle;
    }

    public void setReminderTitle(String reminderTitle) {
        this.reminderTitle = reminderTitle;
    }

    /**
     * objectToRemind must be non-null. Viewed and notification_state are left unset here.
     */
    public Reminder(String eventOid, IRemindable objectToRemind, Date fireDate) {
        this.setEntityTableName(objectToRemind.getTableName());
        this.setEntityRecordOid(objectToRemind.getOid());
        this.setStartDatetime(objectToRemind.getStartDatetime());
        this.setReminderTitle(objectToRemind.getReminderTitle());
        this.setReminderText(objectToRemind.getReminderText());
        this.setFireDate(fireDate);
        this.setEventOid(eventOid);
    }

    /**
     * Refreshes the target fields in place but keeps the event oid. The cast below needs
     * objectToRemind to also be a SyncObject, or it throws ClassCastException.
     */
    public void updateWithRemindable(IRemindable objectToRemind, Date fireDate) {
        this.setEntityTableName(objectToRemind.getTableName());
        this.setEntityRecordOid(objectToRemind.getOid());
        // Copies the raw start_datetime value between the two objects instead of going through the
        // getter and setter.
        this.copyDateValueFromSyncObject((SyncObject)objectToRemind, "start_datetime", "start_datetime");
        this.setReminderText(objectToRemind.getReminderText());
        this.setReminderTitle(objectToRemind.getReminderTitle());
        this.setFireDate(fireDate);
    }

    public static boolean reminderExistsFor(IRemindable objectToRemind) {
        return reminderForRemindable(objectToRemind) != null;
    }

    /**
     * Matches on entity_record_oid alone; the table name is not part of the criteria. A found
     * reminder gets its title refreshed from the remindable. The result is null for a null
     * remindable or oid, or when no row matches.
     */
    public static Reminder reminderForRemindable(IRemindable objectToRemind) {
        if (objectToRemind != null && objectToRemind.getOid() != null) {
            Reminder reminder;
            reminder = SyncObject.findFirstByCriteria(Reminder.class, String.format("%s = '%s'", "entity_record_oid", objectToRemind.getOid()));

            if (reminder != null) {
                reminder.setReminderTitle(objectToRemind.getReminderTitle());
            }
            return reminder;
        }
        return null;
    }

    public IRemindable getRemindable() {
        // All three references are needed to locate the target, so a reminder missing any of them
        // has no remindable.
        if (getEntityRecordOid() != null && getEntityTableName() != null && getEventOid() != null) {
            Class<? extends SyncObject> clazz;
            // Only "schedule_items" selects ScheduleItem; any other name, such as "activities", is
            // looked up as a Session.
            if (getEntityTableName().equals("schedule_items")) {
                clazz = ScheduleItem.class;
            } else {
                clazz = Session.class;
            }
            // The lookup runs against the database of the reminder's own event, not the default
            // context.
            com.pelnenix.bearing.client.util.db.DBContext.EventDb eventDb =
                    new com.pelnenix.bearing.client.util.db.DBContext.EventDb(getEventOid());
            return (IRemindable) SyncObject.findFirstByOid(clazz, getEntityRecordOid(), eventDb);
        }
        return null;
    }

    /**
     * eventOid only scopes the alarm registration at the end. The loop covers every reminder that
     * allObjectsOfClass returns.
     */
    public static void updateAllReminders(String eventOid) {
        List<Reminder> reminders = SyncObject.allObjectsOfClass(Reminder.class);
        for (Reminder reminder : reminders) {
            IRemindable objectToRemind = reminder.getRemindable();
            if (objectToRemind != null) {
                long diffStartDateReminderMinutes = 0L;
                Date newStartDate = objectToRemind.getStartDatetime();

                Date fireDate = reminder.getFireDate();
                // When the start is unchanged, the stored fire date is kept. Otherwise the minute
                // difference between the old start and the old fire date is handed to
                // ReminderManager with the new target. For example, an old start of 10:00 and a
                // fire date of 9:45 give a 15-minute difference to reapply.
                if (!newStartDate.equals(reminder.getStartDatetime())) {
                    diffStartDateReminderMinutes = DateUtility.differenceInMinutes(reminder.getStartDatetime(), reminder.getFireDate());
                    // The long minute difference is narrowed to int for the ReminderManager call.
                    fireDate = ReminderManager.fireDateForRemindableWithOffset(objectToRemind, (int) diffStartDateReminderMinutes);
                }

                reminder.updateWithRemindable(objectToRemind, fireDate);
                // A failed save is logged and the loop moves on to the next reminder.
                try {
                    reminder.save();
                } catch (Exception e) {
                  String message = String.format("problem saving reminder %s!", reminder.getOid());
                  CCLogger.error(TAG, "updateAllReminders", message, e);
                }
            }
        }

        // Alarms are registered only after all saves, so they see the recomputed fire dates.
        ReminderManager reminderManager = new ReminderManager(ApplicationDelegate.getContext());
        reminderManager.registerAlarmsForAllRemindersForEvent(eventOid);
    }

    /**
    * Converts the reminder interval index from the intervals picker to a time in minutes.
    * @param reminderIndex the index value of the reminder from the picker. 0 means the
    * user chose "Off", 1 means "5 minutes before", 2 means "15 minutes before",
    * 3 means "30 minutes before", and 4 means "60 minutes before". If the value passed is not valid,
    * this function returns 0.
    */
    public static int reminderIntervalMinutesForIndex(int reminderIndex) {
        // Holds minutes despite its name; the switch maps 1 to 4 onto 5, 15, 30 and 60.
        int prefIndex = 0;
        switch(reminderIndex) {
            case 1:
                prefIndex = 5;
                break;
            case 2:
                prefIndex = 15;
                break;
            case 3:
                prefIndex = 30;
                break;
            case 4:
                prefIndex = 60;
                break;
            default:
                prefIndex = 0;
                break;
        }
        return prefIndex;
    }

    @Override
    public String toString() {
        // Shows only the two target columns.
        return getFormattedValues("entity_table_name", "entity_record_oid");
    }
    @Override
    public Set<String> propertyNames() {
        // Rebuilds the full property map on each call and returns its keys in insertion order.
        LinkedHashMap<String, Class<?>> propertyMap = propertyNamesAndTypes();
        return propertyMap.keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        LinkedHashMap<String, Class<?>> propertyMap = propertyNamesAndTypes();
        return propertyMap.get(propertyName);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // These columns are appended after the superclass's. reminderTitle is absent, so it is
        // never stored as a column.
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put("entity_table_name", String.class);
        properties.put("entity_record_oid", String.class);
        properties.put("reminder_text", String.class);
        properties.put("fire_date", java.util.Date.class);
        properties.put("viewed", Boolean.class);
        properties.put("start_datetime", Date.class);
        properties.put("notification_state", String.class);
        properties.put("event_oid", String.class);
        return properties;
    }

    @Override
    public boolean equals(Object obj) {
        // Two reminders are equal when they point at the same record in the same table, whatever
        // their fire dates. A null record oid or table name on the other reminder makes them
        // unequal.
        if (obj instanceof Reminder) {
            Reminder other = (Reminder)obj;

            boolean equal = other.getEntityRecordOid() != null && other.getEntityRecordOid().equals(this.getEntityRecordOid());
            equal &= other.getEntityTableName() != null && other.getEntityTableName().equals(this.getEntityTableName());

            return equal;
        } else {
            // Objects that are not reminders are compared by SyncObject.equals.
            return super.equals(obj);
        }
    }

    // == Parcelable implementation ==
    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public Reminder(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must mirror writeToParcel: superclass data first, then the title.
     */
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.reminderTitle = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.reminderTitle);
    }
}
