/*
 * Model for rows of the "tracks" table, which adds string properties "name" and "color" after the
 * inherited ones and exposes a getter for each.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A track (theme) of the event's sessions.
 */
@DatabaseTable(tableName = "tracks")
public class Track extends SyncObject {

    public static final String COL_OID = "oid";

    public Track() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        // Both new keys are appended after the inherited properties, so propertyNames lists them
        // last, with "name" before "color".
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("color", String.class);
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

    public String getName() {
        return getAsString("name");
    }

    public String getColor() {
        return getAsString("color");
    }
}
