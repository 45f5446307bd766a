/*
 * Stores one entry of the user's schedule as a row of "schedule_items". The row points at another
 * entity through entity_table_name and entity_record_oid; 'activities' makes the item a session,
 * and anything else makes it an appointment. When the row is mapped from server JSON,
 * getMappingFrom renames activity_oid to entity_record_oid, and appendExtraDeserializedValues then
 * sets the table. Local changes go out through getSyncable, and onSyncSuccess adopts an oid that
 * the server returns. Invitee checks run on AsyncTask and answer through callbacks. Reminder text
 * and the start interval use the selected event's time zone.
 */
package com.pelnenix.bearing.client.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the user's schedule: a session added to it ("activities" entity) or an own appointment.
 * Its start and end are in the event's time zone.
 */
@DatabaseTable(tableName = "schedule_items")
public class ScheduleItem extends SyncObject implements Parcelable, AggregateMappable, IUpSyncable, MyScheduleItem {

    /**
     * Tag used when logging from this class.
     */
    private static final String TAG = ScheduleItem.class.getSimpleName();

    /**
     * Pairs of JSON key and column name: activity_oid from the server is stored as
     * entity_record_oid. getMappingFrom returns this same table for every key.
     */
    private static String[][] jsonToColumnMap = {
            {"activity_oid", "entity_record_oid"}};

    /**
     * Local sync state, kept in the status column as the constant's name, for example 'deleted'.
     */
    public enum Status {
        added,
        updated,
        deleted
    }

    public enum RegistrationStatus {
        registered,
        pending_registration,
        pending_unregistration
    }

    public enum ScheduleType {
        session,
        appointment
    }

    /**
     * The quarter of the hour a schedule item starts in.
     */
    public enum TimeInterval {
        INTERVAL_00,
        INTERVAL_15,
        INTERVAL_30,
        INTERVAL_45
    }

    public interface HasInviteesCallback {
        /**
         * keepRetrying is passed back unchanged from the hasInvitees or hasOrganizer call.
         */
        void onCallback(boolean result, boolean keepRetrying);
    }

    public interface InviteeCountCallback {
        void onCallback(int inviteeCount);
    }

    public interface GetSelfScheduleItemInviteeCallback {
        void onCallback(ScheduleItemInvitee scheduleItemInvitee);
    }

    public ScheduleItem() {
        super();
    }

    public ScheduleItem(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Inherited columns come first, then these. latitude and longitude are text here, unlike
        // Location's Double columns, and available_actions is declared as a List.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("entity_table_name", String.class);
        propertyNamesAndTypes.put("entity_record_oid", String.class);
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("location", String.class);
        propertyNamesAndTypes.put("latitude", String.class);
        propertyNamesAndTypes.put("longitude", String.class);
        propertyNamesAndTypes.put("start_datetime", Date.class);
        propertyNamesAndTypes.put("end_datetime", Date.class);
        propertyNamesAndTypes.put("note", String.class);
        propertyNamesAndTypes.put("status", String.class);
        propertyNamesAndTypes.put("registration_status", String.class);
        propertyNamesAndTypes.put("registration_status_url", String.class);
        propertyNamesAndTypes.put("appointment_type", String.class);
        propertyNamesAndTypes.put("available_actions", List.class);
        propertyNamesAndTypes.put("is_user_updated", Boolean.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // Null for names outside this map.
        return propertyNamesAndTypes().get(propertyName);
    }

    // --- Queries

    /**
     * @return the schedule item (not deleted) that puts the session on the user's schedule, or null
     */
    public static ScheduleItem scheduleItemForActivity(Session session) {
        // A session without an oid can't match any row, so null is returned without a query.
        if (session == null || session.getOid() == null) {
            return null;
        }
        // The ifnull makes a row with no status count as not deleted. Status.deleted formats as
        // 'deleted', so the status test reads ifnull(status, '') != 'deleted'. Only the first
        // matching row is returned.
        return findFirstByCriteria(ScheduleItem.class,
                String.format("%s = ? and %s = ? and ifnull(%s, '') != '%s'", "entity_table_name", "entity_record_oid",
                        "status", Status.deleted),
                "activities", session.getOid());
    }

    /**
     * @return the schedule item of the entity with the given oid, or null
     */
    public static ScheduleItem findWithRecordOid(String entityRecordOid) {
        if (entityRecordOid == null) {
            return null;
        }
        // Neither the entity table nor the status is filtered here, so deleted rows can match,
        // unlike in scheduleItemForActivity.
        return findFirstByCriteria(ScheduleItem.class, "entity_record_oid = ?", entityRecordOid);
    }

    // --- Saving

    public long saveWithStatus(Status status) {
        // The status is put before save, so it is written in that same save.
        setStatus(status);
        return save();
    }

    /**
     * Copies name, location and times of the session this item schedules, so that the item shows the
     * session's current data. Items of other entities are left as they are.
     */
    public void updateWithBackingActivity() {
        // Only items backed by a session are refreshed; an empty record oid also returns early.
        if (!"activities".equals(getEntityTableName()) || TextUtils.isEmpty(getEntityRecordOid())) {
            return;
        }
        // If the session row is not found, the item keeps the values it already has.
        Session session = findFirstByOid(Session.class, getEntityRecordOid());
        if (session != null) {
            setName(session.getName());
            setLocation(session.getLocationName());
            // Start and end are copied column to column from the session.
            copyDateValueFromSyncObject(session, "start_datetime", "start_datetime");
            copyDateValueFromSyncObject(session, "end_datetime", "end_datetime");
        }
    }

    // --- Invitees

    public void hasInvitees(final HasInviteesCallback callback, final boolean keepRetrying) {
        // doInBackground runs the count off the main thread. onPostExecute, and with it the
        // callback, runs on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // An invitee is any row of this item whose is_organizer is null, 0 or 'f', so
                // integer and text booleans both count and the organizer is left out.
                return getCount(ScheduleItemInvitee.class, "schedule_item_oid = ? AND ifnull(is_organizer, 0) IN (0, 'f')",
                        getOid()) > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                callback.onCallback(result, keepRetrying);
            }
        }.execute();
    }

    public void hasOrganizer(final HasInviteesCallback callback, final boolean keepRetrying) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Matches organizer rows stored as 1 or 't'; a null is_organizer never counts as
                // an organizer.
                return getCount(ScheduleItemInvitee.class, "schedule_item_oid = ? AND is_organizer IN (1, 't')",
                        getOid()) > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                callback.onCallback(result, keepRetrying);
            }
        }.execute();
    }

    public void getInviteeCount(final InviteeCountCallback callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Uses the same invitee criteria as hasInvitees but returns the number, cast to
                // int.
                return (int) getCount(ScheduleItemInvitee.class,
                        "schedule_item_oid = ? AND ifnull(is_organizer, 0) IN (0, 'f')", getOid());
            }

            @Override
            protected void onPostExecute(Integer count) {
                callback.onCallback(count);
            }
        }.execute();
    }

    /**
     * Looks up the invitee record of the logged-in user for this item.
     */
    public void getSelfScheduleItemInvitee(final GetSelfScheduleItemInviteeCallback callback) {
        new AsyncTask<Void, Void, ScheduleItemInvitee>() {
            @Override
            protected ScheduleItemInvitee doInBackground(Void... voids) {
                // Matches the logged-in user's ident against this item's oid.
                return ScheduleItemInvitee.findFirstByIdentAndScheduleItem(User.getInstance().getIdent(), getOid());
            }

            @Override
            protected void onPostExecute(ScheduleItemInvitee invitee) {
                callback.onCallback(invitee);
            }
        }.execute();
    }

    // --- Reminders (MyScheduleItem)

    @Override
    public String getTableName() {
        // Uses the same table name as the class's @DatabaseTable annotation.
        return "schedule_items";
    }

    /**
     * @return session for a session put on the schedule, appointment otherwise
     */
    @Override
    public ScheduleType getType() {
        // A null or any other table name gives appointment.
        return "activities".equals(getEntityTableName()) ? ScheduleType.session : ScheduleType.appointment;
    }

    @Override
    public String getEntityOid() {
        // Returns the oid of the scheduled entity; for a session item this is the session's oid.
        return getEntityRecordOid();
    }

    @Override
    public String getReminderTitle() {
        return getName();
    }

    /**
     * @return the item's start and end times and its location, e.g. "9:00 AM - 10:00 AM, Room 1"
     */
    @Override
    public String getReminderText() {
        // Both times are formatted in the selected event's time zone.
        String text = String.format("%s - %s",
                DateUtility.formatTimeOnly(getStartDatetime(), Event.getSelectedEventTimeZone()),
                DateUtility.formatTimeOnly(getEndDatetime(), Event.getSelectedEventTimeZone()));
        // Without a location, the text ends after the end time with no trailing comma.
        if (!TextUtils.isEmpty(getLocation())) {
            text += String.format(", %s", getLocation());
        }
        return text;
    }

    // --- Properties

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

    public String getName() {
        return getAsString("name");
    }

    public void setName(String value) {
        put("name", value);
    }

    public String getLocation() {
        return getAsString("location");
    }

    public void setLocation(String value) {
        put("location", value);
    }

    public void setLatitude(String value) {
        put("latitude", value);
    }

    public void setLongitude(String value) {
        put("longitude", value);
    }

    public Date getStartDatetime() {
        return getAsEventDate("start_datetime");
    }

    public void setStartDatetime(Date value) {
        // Stored with putEventTimeZone, the counterpart of the getAsEventDate call used by the
        // getter.
        putEventTimeZone("start_datetime", value);
    }

    public Date getEndDatetime() {
        return getAsEventDate("end_datetime");
    }

    public void setEndDatetime(Date value) {
        putEventTimeZone("end_datetime", value);
    }

    /**
     * @return the quarter of the hour the item starts in, in the event's time zone
     */
    public TimeInterval getStartTimeInterval() {
        // No start time gives null, not a default interval.
        Date start = getStartDatetime();
        if (start == null) {
            return null;
        }
        // The calendar uses the event's time zone, so the minute checked is the event-local one
        // and not the device's.
        Calendar calendar = Calendar.getInstance(Event.getSelectedEventTimeZone());
        calendar.setTime(start);
        return DateUtility.getTimeInterval(calendar);
    }

    public String getNote() {
        return getAsString("note");
    }

    public void setNote(String value) {
        put("note", value);
    }

    public String getStatus() {
        return getAsString("status");
    }

    public void setStatus(Status value) {
        // Stored as the constant's name, for example 'updated'; null clears the column.
        put("status", value != null ? value.name() : null);
    }

    public String getRegistrationStatus() {
        return getAsString("registration_status");
    }

    public void setRegistrationStatus(String value) {
        put("registration_status", value);
    }

    public String getRegistrationStatusUrl() {
        return getAsString("registration_status_url");
    }

    public void setRegistrationStatusUrl(String value) {
        put("registration_status_url", value);
    }

    public void setAppointmentType(String value) {
        put("appointment_type", value);
    }

    public void setAvailableActions(List<String> value) {
        put("available_actions", value);
    }

    public void setIsUserUpdated(Boolean value) {
        put("is_user_updated", value);
    }

    // --- AggregateMappable

    @Override
    public String[][] getMappingFrom(String key) {
        // The key is ignored: every key gets the same activity_oid to entity_record_oid mapping.
        return jsonToColumnMap;
    }

    @Override
    public void appendExtraDeserializedValues(JSONObject json, String key) {
        // A server row that has an entity_record_oid is treated as a session, so getType returns
        // session for it. Without one, the table name is left as it was.
        if (!TextUtils.isEmpty(getEntityRecordOid())) {
            setEntityTableName("activities");
        }
    }

    // --- IUpSyncable

    @Override
    public JSONObject getSyncable() {
        // Serialized under the 'schedule_item' key; if toJSON gives null, null is returned and
        // nothing is removed.
        JSONObject result = AggregateDeserializer.toJSON(this, "schedule_item");
        JSONObject item = result != null ? result.optJSONObject("schedule_item") : null;
        if (item != null) {
            // The timestamps, updated_by and entity_table_name are removed from the payload before
            // it is sent; the other columns stay.
            item.remove("updated_at");
            item.remove("updated_by");
            item.remove("created_at");
            item.remove("entity_table_name");
        }
        return result;
    }

    @Override
    public void onSyncSuccess(Object response) {
        // Responses that are not JSONObjects are ignored.
        if (response instanceof JSONObject) {
            try {
                JSONObject itemJSON = ((JSONObject) response).getJSONObject("schedule_item");
                // getString throws when 'oid' is absent, and that exception lands in the catch
                // below.
                String newOid = itemJSON.getString("oid");
                // Only a different, non-empty oid triggers updateWithNewOid, so a response that
                // repeats the current oid changes nothing.
                if (!TextUtils.isEmpty(newOid) && !newOid.equals(getOid())) {
                    updateWithNewOid(newOid);
                }
            } catch (JSONException e) {
                // The error is logged and not rethrown, so the item keeps its local oid.
                CCLogger.error(TAG, "onSyncSuccess", String.format("Error [response=%s]. Error message = %s", response,
                        e.getLocalizedMessage()), e);
            }
        }
    }

    // --- Parcelable

    public static final Creator<ScheduleItem> CREATOR = new Creator<ScheduleItem>() {
        // Android calls this to rebuild instances from a parcel through the Parcel constructor.
        public ScheduleItem createFromParcel(Parcel in) {
            return new ScheduleItem(in);
        }

        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
