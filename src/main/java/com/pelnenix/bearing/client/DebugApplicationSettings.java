/*
 * Keeps debug overrides for feature flags in static state: a fixed list of feature names, a map of
 * override values and one master override switch. The static initializer builds the list, opens a
 * per-app preferences file and seeds each listed flag from its saved value. If no value was saved,
 * the flag falls back to the configured setting. It then loads the switch, which defaults to
 * false. save writes the switch and every listed flag back, so the state survives restarts.
 */
package com.pelnenix.bearing.client;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DebugApplicationSettings {
    /**
     * Override value per feature name; a name with no entry reads as false.
     */
    private static HashMap<String, Boolean> debugFlags = new HashMap();
    public static List<String> debugFeatureNames = new ArrayList();
    public static final SharedPreferences SHARED_PREFERENCES;
    /**
     * Boxed, but always assigned in the static initializer, so the unboxing in the getter and
     * isOverridable has a value.
     */
    private static Boolean overrideFlags;

    public DebugApplicationSettings() {
    }

    public static void setOverrideFlags(boolean override) {
        overrideFlags = override;
    }

    public static boolean getOverrideFlags() {
        return overrideFlags;
    }

    /**
     * True only when the master switch is on and the name is in the fixed list; an unlisted name
     * stays false even if the map holds a value for it.
     */
    public static boolean isOverridable(String debugFlag) {
        return overrideFlags && debugFeatureNames.contains(debugFlag);
    }

    /**
     * Accepts any name, but save writes only listed names, so an unlisted override is lost on
     * restart.
     */
    public static void overrideFeatureFlag(String debugFlag, boolean override) {
        debugFlags.put(debugFlag, override);
    }

    public static boolean isOverriddenFeatureEnabled(String debugFlag) {
        Boolean flag = (Boolean)debugFlags.get(debugFlag);
        return flag != null ? flag : false;
    }

    /**
     * The file name includes the app oid, so each app id keeps its own overrides; mode 0 is
     * private. The class must not load before ApplicationDelegate can supply a context.
     */
    private static SharedPreferences getSharedPrefs() {
        String appOid = ApplicationDelegate.getAppOid();
        return ApplicationDelegate.getContext().getSharedPreferences(String.format("pelnenix_app_preferences_%s", appOid), 0);
    }

    public static void save() {
        SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean("overrideFlags", overrideFlags);
        Iterator featureNames = debugFeatureNames.iterator();

        while(featureNames.hasNext()) {
            String featureName = (String)featureNames.next();
            // A listed flag missing from the map is written as false.
            editor.putBoolean(featureName, isOverriddenFeatureEnabled(featureName));
        }

        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }

    static {
        debugFeatureNames.add("custom_attendee_fields");
        debugFeatureNames.add("login_update");
        debugFeatureNames.add("game");
        debugFeatureNames.add("diagnostic_tool");
        debugFeatureNames.add("login_inactivity_timeout");
        debugFeatureNames.add("live_qa");
        debugFeatureNames.add("version_checker");
        debugFeatureNames.add("schedule_icons");
        debugFeatureNames.add("activity_feed_comments");
        debugFeatureNames.add("activity_feed_flagging");
        debugFeatureNames.add("session_rules");
        debugFeatureNames.add("sponsorship");
        debugFeatureNames.add("limited_content_client_apps");
        debugFeatureNames.add("travel_data");
        debugFeatureNames.add("session_capacity");
        debugFeatureNames.add("attendee_set_up");
        debugFeatureNames.add("appt_integ_accept_decline");
        debugFeatureNames.add("attendee_profile");
        debugFeatureNames.add("ext_appts_option");
        debugFeatureNames.add("attendee_directory_privacy_client");
        debugFeatureNames.add("core_analytics_integration");
        debugFeatureNames.add("data_center_switch");
        debugFeatureNames.add("access_token_expiration");
        debugFeatureNames.add("custom_terms_and_conditions");
        debugFeatureNames.add("core_appt_detail_view");
        debugFeatureNames.add("secure_login_flow");
        debugFeatureNames.add("polling_visibility");
        debugFeatureNames.add("attendee_privacy_setting_update");
        debugFeatureNames.add("activity_feed_require_login");
        debugFeatureNames.add("group_chat");
        debugFeatureNames.add("core_analytics_single_fact");
        // Opened only after the list is filled, because the loop below reads one key per listed
        // name.
        SHARED_PREFERENCES = getSharedPrefs();
        Iterator featureNames = debugFeatureNames.iterator();

        while(featureNames.hasNext()) {
            String flag = (String)featureNames.next();
            // A saved value wins; otherwise the configured value is the default. For example,
            // "game" never saved takes ApplicationSettings' value for "game".
            debugFlags.put(flag, SHARED_PREFERENCES.getBoolean(flag, ApplicationSettings.isConfiguredFeatureEnabled(flag)));
        }

        // A fresh install has no key, so overriding starts off.
        overrideFlags = SHARED_PREFERENCES.getBoolean("overrideFlags", false);
    }
}
