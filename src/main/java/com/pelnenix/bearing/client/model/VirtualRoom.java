/*
 * Reads one row of the virtual_rooms table, linked to an entity by table name and record oid, and
 * returns its webcast url, access code and live url title. propertyNamesAndTypes adds these five
 * columns to the SyncObject ones. propertyNames and propertyType rebuild that map on each call, so
 * a new column needs only one put there.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The virtual room of an entity (a session): where its webcast is watched and the code to get in.
 */
@DatabaseTable(tableName = "virtual_rooms")
public class VirtualRoom extends SyncObject {

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Starts from the superclass map; the LinkedHashMap keeps the inherited columns ahead of
        // the ones added here.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("entity_table_name", String.class);
        propertyNamesAndTypes.put("entity_record_oid", String.class);
        propertyNamesAndTypes.put("webcast_url", String.class);
        propertyNamesAndTypes.put("access_code", String.class);
        propertyNamesAndTypes.put("live_url_title", String.class);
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

    public String getWebcastUrl() {
        return getAsString("webcast_url");
    }

    public String getAccessCode() {
        return getAsString("access_code");
    }

    public String getLiveUrlTitle() {
        return getAsString("live_url_title");
    }
}
