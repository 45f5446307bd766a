package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A session rule of the event, over the sessions that are its members (entity_policy_memberships): a
 * required session may not be taken off the schedule; of a group of associated sessions the user keeps at
 * least the minimum and at most the maximum on the schedule.
 */
@DatabaseTable(tableName = "entity_policies")
public class EntityPolicy extends SyncObject {

    /**
     * The bound of an associated sessions rule that a schedule change is checked against.
     */
    public enum Rule {
        MINIMUM,
        MAXIMUM
    }

    public EntityPolicy(ContentValues contentValues) {
        initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("policy_type", String.class);
        propertyNamesAndTypes.put("minimum", Integer.class);
        propertyNamesAndTypes.put("maximum", Integer.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public boolean isRequiredSession() {
        return "required".equals(getAsString("policy_type"));
    }

    public boolean isAssociatedSession() {
        return "associated".equals(getAsString("policy_type"));
    }

    /**
     * @return the fewest member sessions the user keeps on the schedule; 0 when the rule sets none
     */
    public int getMinimum() {
        Integer minimum = getAsInteger("minimum");
        return minimum != null ? minimum : 0;
    }

    /**
     * @return the most member sessions the user may have on the schedule; no bound when the rule sets none
     */
    public int getMaximum() {
        Integer maximum = getAsInteger("maximum");
        return maximum != null ? maximum : Integer.MAX_VALUE;
    }

    /**
     * Counts the member sessions on the user's schedule that count against the given bound: for the maximum
     * every one the user has or asked for, for the minimum only those not waiting to be unregistered.
     */
    public int getNumOfScheduleItemsApplied(Rule rule) {
        String criteria = String.format("%s = 'activities' and %s in (select entity_oid from entity_policy_memberships"
                        + " where entity_policy_oid = ? and entity_type = 'activities') and ifnull(%s, '') != '%s'",
                "entity_table_name", "entity_record_oid", "status", ScheduleItem.Status.deleted);
        if (rule == Rule.MINIMUM) {
            criteria += String.format(" and ifnull(%s, '') != '%s'", "registration_status",
                    ScheduleItem.RegistrationStatus.pending_unregistration);
        }
        return (int) SyncObject.getCount(ScheduleItem.class, criteria, getOid());
    }
}
