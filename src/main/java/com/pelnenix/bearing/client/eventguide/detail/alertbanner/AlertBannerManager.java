/*
 * Stores dismissed banner ids as boolean keys in a private SharedPreferences file named per event
 * oid, so each event keeps its own set of dismissals.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Remembers, per event, which alert banners the user dismissed
 */
public class AlertBannerManager {

    private final SharedPreferences preferences;

    public AlertBannerManager(String eventOid) {
        preferences = ApplicationDelegate.getContext()
                .getSharedPreferences("alert_banners_" + eventOid, Context.MODE_PRIVATE);
    }

    public boolean hasBeenDismissed(String bannerId) {
        // A null id counts as not dismissed, and so does any id that was never stored.
        return bannerId != null && preferences.getBoolean(bannerId, false);
    }

    public void setDismissed(String bannerId) {
        if (bannerId != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            preferences.edit().putBoolean(bannerId, true).apply();
        }
    }
}
