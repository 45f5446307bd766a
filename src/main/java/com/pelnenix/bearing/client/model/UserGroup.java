package com.pelnenix.bearing.client.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A group of the selected event that the user is in; group restrictions open entities to the users of
 * their groups.
 */
@DatabaseTable(tableName = "user_groups")
public class UserGroup extends SyncObject {

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("name", String.class);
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

    /**
     * Makes the selected event's user groups those the user is in now.
     *
     * @param groupOids the oids of the user's groups in the selected event (null: none)
     * @return whether the user's groups changed
     */
    public static boolean updateUserGroupOids(List<String> groupOids) {
        if (Event.getSelectedEvent() == null) {
            return false;
        }
        Set<String> newOids = groupOids != null ? new HashSet<>(groupOids) : new HashSet<String>();
        Set<String> oldOids = new HashSet<>();
        for (UserGroup group : allObjectsOfClass(UserGroup.class)) {
            oldOids.add(group.getOid());
        }
        if (newOids.equals(oldOids)) {
            return false;
        }

        List<String> leftOids = new ArrayList<>(oldOids);
        leftOids.removeAll(newOids);
        if (!leftOids.isEmpty()) {
            delete(UserGroup.class, leftOids.toArray(new String[0]));
        }
        for (String oid : newOids) {
            if (!oldOids.contains(oid)) {
                UserGroup group = new UserGroup();
                group.setOid(oid);
                group.save();
            }
        }
        return true;
    }
}
