package com.pelnenix.bearing.client.model;

import android.net.Uri;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A beacon region of the event and what to show when the user comes near it (the trigger's url), within
 * its start and end times (in the event's time zone).
 */
@DatabaseTable(tableName = "beacon_triggers")
public class BeaconTrigger extends SyncObject {

    /**
     * What a trigger's url shows.
     */
    public enum Type {
        WEB("web"),
        DETAIL("detail"),
        MESSAGE("message");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * @return WEB for http(s) urls, DETAIL for nx://detail urls, MESSAGE otherwise
         */
        public static Type typeForUri(Uri uri) {
            String scheme = uri != null ? uri.getScheme() : null;
            if ("http".equals(scheme) || "https".equals(scheme)) {
                return WEB;
            }
            if ("nx".equals(scheme) && "detail".equals(uri.getAuthority())) {
                return DETAIL;
            }
            return MESSAGE;
        }
    }

    public BeaconTrigger() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("url", String.class);
        propertyNamesAndTypes.put("notify_when", String.class);
        propertyNamesAndTypes.put("proximity", String.class);
        propertyNamesAndTypes.put("beacon_id_uuid", String.class);
        propertyNamesAndTypes.put("beacon_id_major", Integer.class);
        propertyNamesAndTypes.put("beacon_id_minor", Integer.class);
        propertyNamesAndTypes.put("start_at", Date.class);
        propertyNamesAndTypes.put("end_at", Date.class);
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
}
