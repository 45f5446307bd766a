package com.pelnenix.bearing.client.maps.constants;

/**
 * What the map screens share
 */
public interface CCMapConstants {

    /**
     * Which locations a map shows markers for
     */
    enum MapFilterMode {
        // only the markers that are always shown (the locations asked for)
        NONE,
        ALL,
        BOOKMARKS,
        REMINDERS
    }
}
