/*
 * Stores one person's invitation to a schedule item, keyed by ident and schedule item oid, with a
 * state string and an organizer flag. addAttendeesToScheduleItemInLocalDb creates the host row and
 * one pending row per attendee inside a single EVENT-database transaction, skipping any pair that
 * already exists. save defaults the organizer flag to false when it was never set. getSyncable
 * builds the upstream JSON with timestamp and author fields stripped. getAssociatedScheduleItem
 * loads the linked schedule item on a background thread and reports it on the main thread.
 */
package com.pelnenix.bearing.client.model;

import android.os.AsyncTask;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@DatabaseTable(tableName = "schedule_item_invitees")
public class ScheduleItemInvitee extends SyncObject implements IUpSyncable, AggregateMappable {

    public interface AssociatedScheduleItemCallback {
        void onCallback(ScheduleItem associatedScheduleItem);
    }

    /**
     * The labels for PENDING, ACCEPTED and DECLINED come from string resources when the enum class
     * is initialized, so the application context must be available by then.
     */
    public enum State {
        NEW("new", "New"),
        PENDING("pending", ApplicationDelegate.getContext().getString(R.string.universal_pending)),
        ACCEPTED("accepted", ApplicationDelegate.getContext().getString(R.string.schedule_schedule_item_accept_button)),
        DECLINED("declined", ApplicationDelegate.getContext().getString(R.string.schedule_schedule_item_decline_button));

        private String val;
        private String displayVal;

        private State(String val, String displayVal) {
            this.val = val;
            this.displayVal = displayVal;
        }

        public String value() {
            return this.val;
        }

        /**
         * The comparison is case-sensitive. Null, "new" and any unrecognized value such as
         * "ACCEPTED" all yield NEW.
         */
        public static State from(String v) {
            if(ACCEPTED.value().equals(v)) {
                return ACCEPTED;
            } else if(DECLINED.value().equals(v)) {
                return DECLINED;
            } else if(PENDING.value().equals(v)) {
                return PENDING;
            } else {
                return NEW;
            }
        }
    }

    public String getScheduleItemOID() {
        return getAsString("schedule_item_oid");
    }

    public void setScheduleItemOid(String scheduleItemOid) {
        put("schedule_item_oid", scheduleItemOid);
    }

    public String getIdent() {
        return getAsString("ident");
    }

    public void setIdent(String ident) {
        put("ident", ident);
    }

    /**
     * A row whose state was never set reads as NEW.
     */
    public State getState() {
        return State.from(getAsString("state"));
    }

    /**
     * Stores the raw string unchecked; saveWithState passes a State's value.
     */
    public void setState(String state) {
        put("state", state);
    }

    public boolean isOrganizer() {
        return getAsBoolean("is_organizer");
    }

    public Boolean getIsOrganizer() {
        return isOrganizer();
    }

    public void setIsOrganizer(Boolean organizer) {
        put("is_organizer", organizer);
    }

    /**
     * Sets the state, then persists it through the overridden save, which also fills a missing
     * organizer flag.
     */
    public void saveWithState(State state) {
        setState(state.value());
        save();
    }

    /**
     * With a null callback, no lookup is started. The callback may receive null when no schedule
     * item has this oid.
     */
    public void getAssociatedScheduleItem(final AssociatedScheduleItemCallback cb) {

        // Require a valid callback
        if(cb == null) {
            return;
        }

        // Look up the schedule item off the main thread
        (new AsyncTask<Void, Void, ScheduleItem>() {

            @Override
            protected ScheduleItem doInBackground(Void... params) {

                // Get the associated schedule item
                ScheduleItem scheduleItem = SyncObject.findFirstByOid(ScheduleItem.class, getScheduleItemOID());

                return scheduleItem;
            }

            @Override
            protected void onPostExecute(ScheduleItem scheduleItem) {
                // Fire the callback
                cb.onCallback(scheduleItem);
            }

        }).execute();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> properties = super.propertyNamesAndTypes();
        properties.put("schedule_item_oid", String.class);
        properties.put("ident", String.class);
        properties.put("state", String.class);
        properties.put("is_organizer", Boolean.class);
        return properties;
    }

    public Set<String> propertyNames() {
        LinkedHashMap<String, Class<?>> propertyMap = propertyNamesAndTypes();
        return propertyMap.keySet();
    }

    public Class<?> propertyType(String propertyName) {
        LinkedHashMap<String, Class<?>> propertyMap = propertyNamesAndTypes();
        return propertyMap.get(propertyName);
    }

    /**
     * Drops the server-managed timestamp and author keys so they are not sent upstream; a null
     * object is ignored.
     */
    private void prune(final JSONObject json) {
        if (json == null) {
            return;
        }

        json.remove("updated_at");
        json.remove("updated_by");
        json.remove("created_at");
    }

    /**
     * toJSON nests the fields under "schedule_item_invitee", and pruning is applied to that inner
     * object. If the key is missing, optJSONObject yields null and prune does nothing.
     */
    public JSONObject getSyncable() {
        JSONObject json = AggregateDeserializer.toJSON(this, "schedule_item_invitee");
        prune(json.optJSONObject("schedule_item_invitee"));
        return json;
    }

    /**
     * Counts rows for the ident and schedule item pair; any count above zero means the invitee
     * exists.
     */
    private static boolean doesInviteeExist(String ident, String scheduleItemOid) {
        return getCount(ScheduleItemInvitee.class, "ident = ? AND schedule_item_oid = ?", ident, scheduleItemOid) > 0;
    }

    public static ScheduleItemInvitee findFirstByIdentAndScheduleItem(String ident, String scheduleItemOid) {
        return SyncObject.findFirstByCriteria(ScheduleItemInvitee.class, "ident = ? AND schedule_item_oid = ?", ident, scheduleItemOid);
    }

    /**
     * Returns only the attendee invitees created in this call; the host row is created but never
     * listed. A null or empty attendee list creates just the host. If the transaction reports
     * failure, an empty list is returned.
     */
    public static List<ScheduleItemInvitee> addAttendeesToScheduleItemInLocalDb(final String hostIdent, final String scheduleItemOid, final List<Attendee> attendees) {
        final List<ScheduleItemInvitee> invitees = new ArrayList<>();

        boolean success = StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
            @Override
            public boolean runWithDb(SQLiteDatabaseHolder db) {
                // The host is saved as organizer with no state, so it reads as NEW. Its returned
                // object is discarded.
                ScheduleItemInvitee.createInvitee(hostIdent, scheduleItemOid, true);

                if(attendees != null && attendees.size() > 0) {
                    for (Attendee attendee : attendees) {
                        ScheduleItemInvitee invitee = ScheduleItemInvitee.createInvitee(attendee.getIdent(), scheduleItemOid, false);
                        if(invitee != null) {
                            invitees.add(invitee);
                        }
                    }
                }
                // The callback always reports success, so the outcome depends only on
                // executeInTransaction.
                return true;
            }
        });
        if (success) {
            return invitees;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns null when the pair already exists, so repeated attendees or re-invites are skipped
     * rather than duplicated. Only non-host rows get the PENDING state.
     */
    private static ScheduleItemInvitee createInvitee(String ident, String scheduleItemOid, boolean isHost) {
        if(!ScheduleItemInvitee.doesInviteeExist(ident, scheduleItemOid)) {
            ScheduleItemInvitee invitee = new ScheduleItemInvitee();

            invitee.setIdent(ident);
            invitee.setIsOrganizer(isHost);
            invitee.setScheduleItemOid(scheduleItemOid);

            if(!isHost) {
                invitee.setState(ScheduleItemInvitee.State.PENDING.value());
            }

            invitee.save();

            return invitee;
        }

        return null;
    }

    @Override
    public long save() {
        // The check looks at whether the key has been put at all, so an explicit true or false is
        // kept and only an absent key is defaulted.
        if (!getContentValues().containsKey("is_organizer")) {
            setIsOrganizer(Boolean.FALSE); // default to false unless it has been explicitly set otherwise
        }

        return super.save();
    }

    @Override
    public void appendExtraDeserializedValues(JSONObject jsonObject, String path) {
    }

    @Override
    public String[][] getMappingFrom(String path) {
        return new String[][]{};
    }

    @Override
    public void onSyncSuccess(Object object) {
    }
}
