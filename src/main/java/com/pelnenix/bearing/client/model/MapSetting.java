/*
 * Holds one map setting as a row of "map_settings": the map's oid, a setting name and its text
 * value, declared after the inherited sync columns.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A named setting of a map (a value kept as text).
 */
@DatabaseTable(tableName = "map_settings")
public class MapSetting extends SyncObject {

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Appended after the superclass columns, in this order.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("map_oid", String.class);
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("value", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // Null for any name outside this table's columns.
        return propertyNamesAndTypes().get(propertyName);
    }

    /**
     * The value is plain text, and any conversion is left to the caller.
     */
    public String getValue() {
        return getAsString("value");
    }
}
