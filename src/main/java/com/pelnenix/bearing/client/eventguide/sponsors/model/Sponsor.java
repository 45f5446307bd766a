/*
 * Reads sponsor columns by name from the row the wrapped cursor is currently on. Values therefore
 * follow the cursor if it moves, so callers read them while it is positioned on the intended row.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.model;

import android.database.Cursor;

public class Sponsor {

    private Cursor cursor;

    public Sponsor(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getOid() {
        return getString("oid");
    }

    public String getAssetUrl() {
        return getString("asset_url");
    }

    public String getOrganizationName() {
        return getString("organization_name");
    }

    public String getLocationName() {
        return getString("location_name");
    }

    private String getString(String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
