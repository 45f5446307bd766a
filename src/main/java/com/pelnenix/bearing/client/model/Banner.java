/*
 * Describes the banners row: the base synced columns plus two image URLs and a display interval,
 * with typed getters that read those columns by name. propertyNames and propertyType both derive
 * from propertyNamesAndTypes, so a column added there is known to both.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A sponsor banner shown in rotation.
 */
@DatabaseTable(tableName = "banners")
public class Banner extends SyncObject {

    public Banner() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // The banner's columns are appended after the base columns, and the LinkedHashMap keeps
        // that insertion order.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("header_image_url", String.class);
        propertyNamesAndTypes.put("body_image_url", String.class);
        propertyNamesAndTypes.put("banner_interval_seconds", Integer.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // Rebuilds the map on each call through propertyNamesAndTypes and returns its keys.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getHeaderImageUrl() {
        return getAsString("header_image_url");
    }

    public String getBodyImageUrl() {
        return getAsString("body_image_url");
    }

    /**
     * @return how long the banner is shown, in seconds
     */
    public int getBannerIntervalSeconds() {
        return getAsIntPrimitive("banner_interval_seconds");
    }
}
