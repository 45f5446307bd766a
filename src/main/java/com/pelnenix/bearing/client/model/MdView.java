/*
 * Reads one row of "md_views", which pairs a view name with the table of the entity it shows, on
 * top of the inherited sync columns.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Metadata of one view of the event database: the entity table it shows.
 */
@DatabaseTable(tableName = "md_views")
public class MdView extends SyncObject {

    public MdView() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Inherited columns come first, then view_name and entity_table_name.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("view_name", String.class);
        propertyNamesAndTypes.put("entity_table_name", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // Null for any name outside this map.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getViewName() {
        return getAsString("view_name");
    }

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }
}
