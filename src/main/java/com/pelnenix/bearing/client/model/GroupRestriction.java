package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Restricts an entity to the members of a group: an entity without restrictions is open to all, an entity
 * with restrictions only to the users in one of its groups (the "user_groups" table holds the user's groups).
 */
@DatabaseTable(tableName = "group_restrictions")
public class GroupRestriction extends SyncObject {

    public GroupRestriction() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("entity_table_name", String.class);
        propertyNamesAndTypes.put("entity_record_oid", String.class);
        propertyNamesAndTypes.put("group_oid", String.class);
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
     * @return whether the user may see the entity
     */
    public static boolean isUserAllowedToViewEntity(String entityTableName, String entityRecordOid) {
        String query = "SELECT COUNT(gr.oid) AS restrictions, COUNT(g.oid) AS memberships FROM group_restrictions gr"
                + " LEFT JOIN user_groups g ON (gr.group_oid = g.oid)"
                + " WHERE gr.entity_table_name = ? AND gr.entity_record_oid = ?";
        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query,
                new String[]{String.valueOf(entityTableName), String.valueOf(entityRecordOid)}, DBContext.DBContextType.EVENT);
        if (rows.isEmpty()) {
            return true;
        }
        ContentValues row = rows.get(0);
        return row.getAsLong("restrictions") == 0 || row.getAsLong("memberships") > 0;
    }

    /**
     * @return a query of all rows of the table that the user may see; callers may append an ORDER BY
     */
    public static String getRawQueryForEntity(String entityTableName) {
        return "SELECT t.* FROM " + entityTableName + " t LEFT OUTER JOIN"
                + " (SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible FROM group_restrictions gr"
                + " LEFT JOIN user_groups g ON (gr.group_oid = g.oid) WHERE entity_table_name = '" + entityTableName
                + "' GROUP BY gr.entity_record_oid) gr ON t.oid = gr.entity_record_oid"
                + " WHERE (gr.accessible IS NULL OR gr.accessible = 1)";
    }
}
