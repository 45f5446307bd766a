/*
 * Persists the app's settings and per-event state in Android SharedPreferences and reads them
 * back, through static getters and setters that share a few preference files. App-wide values go
 * to a file named after the application oid. Per-event values go to a second file keyed by both
 * application and event oid, which falls back to the app-wide file when the event oid is empty.
 * The device id lives in a separate "pelnenix_preferences" file that is mirrored to a JSON backup
 * under internal storage, so it can be recovered if the preference file is cleared. Writes use
 * apply(), so the in-memory values change at once while disk writes happen in the background.
 */
package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.notifications.push.PushNotification;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Environment;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract with only static members, so it works as a namespace and is never instantiated for its
 * state.
 */
public abstract class PreferencesHelper {
    private static final String TAG = PreferencesHelper.class.getSimpleName();

    /**
     * Public key names for callers that read or write through the generic event boolean methods;
     * USING_CUSTOM_TIME is also the key used by the custom time getter and setter below.
     */
    public static String MAPS_READY = "maps_ready";
    public static String HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE = "hasShownAttendeeNotYetActive";
    public static String DO_NOT_SHOW_LOGIN_PROMPT_PAGE = "doNotShowLoginPromptPage";
    public static String USING_CUSTOM_TIME = "usingCustomTime";

    /**
     * Resolves the app-wide preference file on each call; SharedPreferences caches instances by
     * name, so repeated calls return the same store.
     */
    private static SharedPreferences getLocalPreferences() {
        String appId = ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        // For an application oid "A" this yields "pelnenix_app_preferences_A", so apps built with
        // different oids keep separate settings.
        String preferencesName = String.format("pelnenix_app_preferences_%s", appId);
        return ApplicationDelegate.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Per-event store: each event oid gets its own file, which lets
     * deleteLocalSharedPreferenceForEvent wipe one event without touching others.
     */
    private static SharedPreferences getLocalEventPreferences(String eventOid) {
        // With a null or empty event oid, callers silently read and write the app-wide file
        // instead of an event file.
        if (TextUtils.isEmpty(eventOid)) {
            return getLocalPreferences();
        } else {
            String appId = ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
            // For application "A" and event "E" the file is
            // "pelnenix_app_preferences_appA_eventE"; the "app"/"event" infixes keep it distinct
            // from the app-wide name.
            String preferencesName = String.format("pelnenix_app_preferences_app%s_event%s", appId, eventOid);
            return ApplicationDelegate.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
    }

    public static boolean getIsFirstLoad() {
        SharedPreferences prefs = getLocalPreferences();
        // Defaults to true, so a fresh install reports a first load until setIsFirstLoad(false) is
        // called.
        return prefs.getBoolean("isFirstLoad", true);
    }

    public static void setIsFirstLoad(boolean isFirstLoad) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstLoad", isFirstLoad);
        editor.apply();
    }

    /**
     * Synchronized on the class object; no other method here takes that lock, so it serialises
     * concurrent token updates only with each other.
     */
    public static synchronized void setPushToken(String token) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pushToken", token);
        editor.apply();
    }

    public static String getPushToken() {
        SharedPreferences prefs = getLocalPreferences();
        // Returns an empty string rather than null when no token has been stored.
        return prefs.getString("pushToken", "");
    }

    /**
     * Serialises the notification with toString(); getLastPushNotification rebuilds it by passing
     * that string to the PushNotification constructor.
     */
    public static void setLastPushNotification(String eventOid, PushNotification notification) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastPushNotification", notification.toString());
        editor.apply();
    }

    public static PushNotification getLastPushNotification(String eventOid) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        // "{}" acts as the "nothing stored" marker, both as the default and as a stored value that
        // means no notification.
        String pushNotificationString = prefs.getString("lastPushNotification", "{}");
        if (pushNotificationString.equals("{}")) {
            return null;
        }

        return new PushNotification(pushNotificationString);
    }

    public static boolean getIsAppStartupTaskFinished() {
        SharedPreferences prefs = getLocalPreferences();
        return prefs.getBoolean("isAppStartupTaskFinished", false);
    }

    public static void setIsAppStartupTaskFinished(final boolean isAppStartupTaskFinished) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isAppStartupTaskFinished", isAppStartupTaskFinished);
        editor.apply();
    }

    /**
     * Returns false without writing when the id is null or empty; otherwise the result reports
     * whether the JSON backup was written.
     */
    public static boolean setDeviceId(final String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }

        // The device id uses the unprefixed "pelnenix_preferences" file, not the application-oid
        // file, so it is shared by every app oid on the device.
        SharedPreferences prefs = ApplicationDelegate.getContext().getSharedPreferences("pelnenix_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_guid", deviceId);
        editor.apply();

        // apply() has already updated the in-memory map, so the backup taken here includes the new
        // id even before the disk write finishes.
        return savePreferencesToInternalStorage();
    }

    /**
     * Resolves the id in three steps: the preference file, then the JSON backup, then a freshly
     * generated UUID that is saved to both.
     */
    public static String getDeviceId() {
        SharedPreferences prefs = ApplicationDelegate.getContext().getSharedPreferences("pelnenix_preferences", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_guid", null);

        if (TextUtils.isEmpty(deviceId)) {
            // A restore that succeeds but has no "device_guid" entry leaves the id empty, which
            // falls through to generating a new one.
            if (restorePreferencesFromInternalStorage() && prefs.contains("device_guid")) {
                deviceId = prefs.getString("device_guid", null);
            }

            if (TextUtils.isEmpty(deviceId)) {
                // A random UUID string, e.g. "3f2b…-…", becomes the permanent id once setDeviceId
                // stores it and writes the backup.
                deviceId = UUID.randomUUID().toString();
                setDeviceId(deviceId);
            }
        }

        return deviceId;
    }

    /**
     * @return true if preferences were found, unpacked and added to the pelnenix shared preferences, false otherwise
     */
    protected static boolean restorePreferencesFromInternalStorage() {
        // Reads the same backup path that savePreferencesToInternalStorage writes, under the app's
        // private files directory.
        String preferencesPath = ApplicationDelegate.getContext().getFilesDir().toString() + "/data/pelnenix/shared_prefs/pelnenix_preferences.bak";

        File preferencesFile = new File(preferencesPath);

        boolean isDataRestored = false;
        if (preferencesFile.exists()) {
            byte[] contents = FilesystemUtil.readDataFromFile(preferencesPath);
            if (contents == null) {
                CCLogger.error(TAG, "Failed to retrieve data from persisted shared preferences. file is empty");
                return isDataRestored;
            }

            try {
                // Decodes the bytes with the platform default charset, matching getBytes() used
                // when saving.
                JSONObject jsonObject = new JSONObject(new String(contents));

                JSONArray preferenceNames = jsonObject.names();

                SharedPreferences prefs = ApplicationDelegate.getContext().getSharedPreferences("pelnenix_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Every key in the backup is written back with putString, so the restored entries
                // are strings whatever their original type.
                for (int i = 0; i < preferenceNames.length(); ++i) {
                    final String value = jsonObject.getString((String) preferenceNames.get(i));
                    if (value != null) {
                        editor.putString((String) preferenceNames.get(i), value);
                    }
                }

                // Entries already in the file but absent from the backup are left as they are;
                // restored keys overwrite same-named ones.
                editor.apply();

                isDataRestored = true;
            } catch (JSONException e) {
                CCLogger.error(TAG, "Failed to retrieve data from persisted shared preferences." + e.toString());
            }
        }

        return isDataRestored;
    }

    /**
     * @return true if preferences were found, read and saved to internal storage, false - otherwise
     */
    private static boolean savePreferencesToInternalStorage() {
        SharedPreferences sharedPrefs = ApplicationDelegate.getContext().getSharedPreferences("pelnenix_preferences", Context.MODE_PRIVATE);

        // Snapshots every entry of the device-id file as one JSON object, keyed by preference
        // name.
        JSONObject persistedPreferences = new JSONObject(sharedPrefs.getAll());
        String persistedPreferencesString = JSONObjectInstrumentation.toString(persistedPreferences).toString();

        String preferenceSavePath = ApplicationDelegate.getContext().getFilesDir() + "/data/pelnenix/shared_prefs/pelnenix_preferences.bak";

        // FilesystemUtil.saveDataToFile is treated as successful when it returns a non-null value.
        return FilesystemUtil.saveDataToFile(persistedPreferencesString.getBytes(), preferenceSavePath) != null;
    }

    public static int getAppDbVersion() {
        SharedPreferences prefs = getLocalPreferences();
        // 0 means no database version has been recorded yet.
        return prefs.getInt("app_db_version", 0);
    }

    public static void setAppDbVersion(final int appDbVersion) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("app_db_version", appDbVersion);
        editor.apply();
    }

    public static int getLastAppVersionRun() {
        SharedPreferences prefs = getLocalPreferences();
        // 0 means no previous run has been recorded.
        return prefs.getInt("last_app_version_run", 0);
    }

    public static void setLastAppVersionRun(final int lastAppVersionRun) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_app_version_run", lastAppVersionRun);
        editor.apply();
    }

    /**
     * A null or empty event oid stores the last user in the app-wide file; otherwise it goes in
     * that event's file.
     */
    public static void setLastUser(String userOid, String eventOid) {
        SharedPreferences prefs = TextUtils.isEmpty(eventOid)
                ? getLocalPreferences()
                : getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_user", userOid);
        editor.apply();
    }

    public static boolean getIsScreenshotMode() {
        SharedPreferences prefs = getLocalPreferences();
        return prefs.getBoolean("is_screenshot_mode", false);
    }

    public static void setIsScreenshotMode(boolean isScreenshotMode) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_screenshot_mode", isScreenshotMode);
        editor.apply();
    }

    /**
     * The default depends on the environment: false when appInstanceEnv resolves to production,
     * true otherwise; an explicitly stored value overrides either default.
     */
    public static boolean getIsScreenshotEnabledOnSecureWindow(final String appInstanceEnv) {
        boolean isScreenshotEnabledOnSecureWindow = true;
        if (Environment.PRODUCTION == Environment.fromString(appInstanceEnv)) {
            isScreenshotEnabledOnSecureWindow = false;
        }

        SharedPreferences prefs = getLocalPreferences();
        return prefs.getBoolean("is_screenshot_enabled_on_secure_windows", isScreenshotEnabledOnSecureWindow);
    }

    public static void setIsScreenshotEnabledOnSecureWindow(final boolean isScreenshotEnabledOnSecureWindow) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_screenshot_enabled_on_secure_windows", isScreenshotEnabledOnSecureWindow);
        editor.apply();
    }

    /*  Database Passwords */
    public static String getAppDbEncryptedPassword() {
        SharedPreferences prefs = getLocalPreferences();
        return prefs.getString("app-db-encrypted-password", "");
    }

    public static void setAppDbEncryptedPassword(final String encryptedPassword) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app-db-encrypted-password", encryptedPassword);
        editor.apply();
    }

    /**
     * One password entry per oid, e.g. oid "X" uses key "db-encrypted-password-X"; an empty string
     * means none stored.
     */
    public static String getDbEncryptedPassword(String oid) {
        String prefKey = String.format("db-encrypted-password-%s", oid);
        SharedPreferences prefs = getLocalPreferences();
        return prefs.getString(prefKey, "");
    }

    public static void setDbEncryptedPassword(final String oid, final String encryptedPassword) {
        String prefKey = String.format("db-encrypted-password-%s", oid);
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKey, encryptedPassword);
        editor.apply();
    }

    /*  Screenshot Mode  */
    public static String getScreenshotNxUrl() {
        SharedPreferences prefs = getLocalPreferences();
        return prefs.getString("screenshot_nx_url", "");
    }

    public static void setScreenshotNxUrl(final String nxurl) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("screenshot_nx_url", nxurl);
        editor.apply();
    }

    public static String getAppVersionCheckerUnsupportedResponseJson() {
        SharedPreferences prefs = getLocalPreferences();
        // Empty string means no unsupported-version response has been cached.
        return prefs.getString("app_version_checker_unsupported_response_json", "");
    }

    public static void setAppVersionCheckerUnsupportedResponseJson(final String appVersionCheckerResponseJson) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_version_checker_unsupported_response_json", appVersionCheckerResponseJson);
        editor.apply();
    }

    public static boolean getHasShownAppVersionCheckerNoticeDialog() {
        SharedPreferences prefs = getLocalPreferences();
        return prefs.getBoolean("has_shown_app_version_checker_notice_dialog", false);
    }

    public static void setHasShownAppVersionCheckerNoticeDialog(final boolean hasShownAppVersionCheckerNoticeDialog) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_shown_app_version_checker_notice_dialog", hasShownAppVersionCheckerNoticeDialog);
        editor.apply();
    }

    /**
     * Returns 0 when no timestamp was recorded for the event, including when the setter skipped
     * the write.
     */
    public static long getInactivityTimestampForEvent(String eventOid) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        return prefs.getLong("inactivityTimestamp", 0);
    }

    /**
     * Writes only when the "login_inactivity_timeout" feature is enabled, the event oid is
     * non-empty and a user is authenticated; otherwise the call has no effect.
     */
    public static void setInactivityTimestampForEvent(String eventOid, long timestamp) {
        if (ApplicationSettings.isFeatureEnabled("login_inactivity_timeout")
                && !TextUtils.isEmpty(eventOid)
                && AuthenticationHelper.isAuthenticated()) {
            SharedPreferences prefs = getLocalEventPreferences(eventOid);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("inactivityTimestamp", timestamp);
            editor.apply();
        }
    }

    public static long getEventOpenedTimestamp(String eventOid) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        return prefs.getLong("eventOpenedTimestamp", 0);
    }

    /**
     * Ignores empty event oids, so the timestamp is never written to the app-wide file.
     */
    public static void setEventOpenedTimestamp(String eventOid, long timestamp) {
        if (TextUtils.isEmpty(eventOid)) {
            return;
        }

        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("eventOpenedTimestamp", timestamp);
        editor.apply();
    }

    public static boolean havePlayerSettingsBeenUpdated(String eventOid) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        return prefs.getBoolean("playerSettingsUpdated", false);
    }

    /**
     * Writes only when the "game" feature is enabled and the event oid is set.
     */
    public static void setPlayerSettingsUpdated(String eventOid, boolean updated) {
        if (!ApplicationSettings.isFeatureEnabled("game") || TextUtils.isEmpty(eventOid)) {
            return;
        }

        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("playerSettingsUpdated", updated);
        editor.apply();
    }

    /**
     * Stores the flag under the key with the current user's oid appended, so each user on the
     * device gets their own one-time flag per event.
     */
    public static void setBooleanUserOneTimePreferenceForEvent(String eventOid, String key, boolean value) {
        if (TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(key)) {
            return;
        }

        PreferencesHelper.setBooleanPreferenceForEvent(eventOid, getUserSpecificSettingName(key), value);
    }

    /**
     * Returns false for an empty event oid or key, the same answer as an unset flag.
     */
    public static boolean getBooleanUserOneTimePreferenceForEvent(String eventOid, String key) {
        if (TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(key)) {
            return false;
        }
        return PreferencesHelper.getBooleanPreferenceForEvent(eventOid, getUserSpecificSettingName(key));
    }

    /**
     * Generic per-event boolean writer used by the sync, logging and first-open helpers below;
     * empty oid or key makes it a no-op.
     */
    public static void setBooleanPreferenceForEvent(String eventOid, String key, boolean value) {
        if (TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * An unset key reads as false, so callers cannot tell "never set" from "set to false";
     * containBooleanPreferenceForEvent tells them apart.
     */
    public static boolean getBooleanPreferenceForEvent(String eventOid, String key) {
        if (TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        return prefs.getBoolean(key, false);
    }

    public static boolean containBooleanPreferenceForEvent(String eventOid, String key) {
        if (TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(key)) {
            return false;
        }
        return getLocalEventPreferences(eventOid).contains(key);
    }

    /**
     * Key "tip" with user oid "U1" becomes "tipU1"; with no current user the key is used unchanged
     * and shared by all signed-out sessions.
     */
    private static String getUserSpecificSettingName(String settingName) {
        return settingName + (User.getInstance() != null ? User.getInstance().getOid() : "");
    }

    /**
     * Clears every key in the event's file; with an empty event oid the fallback means the
     * app-wide file is cleared instead.
     */
    public static void deleteLocalSharedPreferenceForEvent(final String eventOid) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static int getCurrentBannerIndexForEvent(String eventOid) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        // Defaults to the first banner, index 0.
        return prefs.getInt("currentBannerIndex", 0);
    }

    public static void setCurrentBannerIndexForEvent(String eventOid, int currentBannerIndex) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentBannerIndex", currentBannerIndex);
        editor.apply();
    }

    /**
     * The raw key bytes are stored as Base64 text because SharedPreferences has no byte-array
     * type.
     */
    public static void setPlayerKey(final String playerKeyPreference, final byte[] playerKey) {
        SharedPreferences prefs = PreferencesHelper.getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(playerKeyPreference, Base64.encodeToString(playerKey, Base64.DEFAULT));
        editor.apply();
    }

    /**
     * Decodes with the same Base64 flags used by setPlayerKey and returns null when nothing is
     * stored under that name.
     */
    public static byte[] getPlayerKey(final String playerKeyPreference) {
        SharedPreferences prefs = PreferencesHelper.getLocalPreferences();
        String key = prefs.getString(playerKeyPreference, null);
        if (key != null) {
            return Base64.decode(key, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Thin wrappers over the generic event boolean methods; all of them default to false and do
     * nothing for an empty event oid.
     */
    public static void enableSyncNotifications(String eventOid, final boolean show) {
        PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "syncNotifications", show);
    }

    public static boolean areSyncNotificationsEnabled(String eventOid) {
        return PreferencesHelper.getBooleanPreferenceForEvent(eventOid, "syncNotifications");
    }

    public static void enableSyncLogging(String eventOid, boolean enabled) {
        PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "syncLogging", enabled);
    }

    public static boolean isSyncLoggingEnabled(String eventOid) {
        return PreferencesHelper.getBooleanPreferenceForEvent(eventOid, "syncLogging");
    }

    public static void enableSyncErrorLogging(String eventOid, boolean enabled) {
        PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "syncErrorLogging", enabled);
    }

    public static boolean isSyncErrorLoggingEnabled(String eventOid) {
        return PreferencesHelper.getBooleanPreferenceForEvent(eventOid, "syncErrorLogging");
    }

    public static boolean hasEventOpenedBefore(String eventOid) {
        return PreferencesHelper.getBooleanPreferenceForEvent(eventOid, "hasEventOpenedBefore");
    }

    public static void setHasEventOpenedBefore(String eventOid, boolean value) {
        PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "hasEventOpenedBefore", value);
    }

    public static boolean isEventGuideFirstSyncComplete(String eventOid) {
        // The key is spelled "isEventGuideFirstSynComplete"; getter and setter must keep the same
        // spelling or stored flags stop matching.
        return PreferencesHelper.getBooleanPreferenceForEvent(eventOid, "isEventGuideFirstSynComplete");
    }

    public static void setEventGuideFirstSyncComplete(String eventOid, boolean value) {
        PreferencesHelper.setBooleanPreferenceForEvent(eventOid, "isEventGuideFirstSynComplete", value);
    }

    public static String getAppReleaseVersion() {
        SharedPreferences prefs = getLocalPreferences();
        // Defaults to "0.00" when no release version has been stored.
        return prefs.getString("appReleaseVersion", "0.00");
    }

    public static void setAppReleaseVersion(final String appReleaseVersion) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appReleaseVersion", appReleaseVersion);
        editor.apply();
    }

    public static String getSelectedAppDataCenter() {
        SharedPreferences prefs = getLocalPreferences();
        // Falls back to HostProviderManager's default data center when none has been selected.
        return prefs.getString("selectedAppDataCenter", HostProviderManager.getDefaultAppDataCenter());
    }

    /**
     * Persists the choice and then updates HostProviderManager, so the new data center applies in
     * this session without rereading preferences.
     */
    public static void setSelectedAppDataCenter(final String appDataCenter) {
        SharedPreferences prefs = getLocalPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selectedAppDataCenter", appDataCenter);
        editor.apply();
        HostProviderManager.setCurrentDataCenter(appDataCenter);
    }

    /**
     * Switches between "us" and "eu" only; any other stored value, including a default outside
     * these two, is left unchanged.
     */
    public static void toggleDataCenter() {
        final String currentDataCenter = getSelectedAppDataCenter();
        if ("us".equals(currentDataCenter)) {
            setSelectedAppDataCenter("eu");
        }
        else if ("eu".equals(currentDataCenter)) {
            setSelectedAppDataCenter("us");
        }
    }

    /**
     * Empty event oid defers to the app-wide selection; otherwise an unset event value falls back
     * to the default data center, not to the user's selected one.
     */
    public static String getEventDataCenter(String eventOid) {
        if (TextUtils.isEmpty(eventOid)) {
            return PreferencesHelper.getSelectedAppDataCenter();
        }

        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        return prefs.getString("eventDataCenter", HostProviderManager.getDefaultAppDataCenter());
    }

    /**
     * Empty event oids are ignored so the app-wide selection is never overwritten here.
     */
    public static void setEventDataCenter(String eventOid, final String eventDataCenter) {
        if (TextUtils.isEmpty(eventOid)) {
            return;
        }
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("eventDataCenter", eventDataCenter);
        editor.apply();
    }

    /**
     * Stores the custom time in milliseconds under USING_CUSTOM_TIME in the event's file, or in
     * the app-wide file when the event oid is empty.
     */
    public static void setUsingCustomTime(String eventOid, Long ms) {
        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(USING_CUSTOM_TIME, ms);
        editor.apply();
    }

    /**
     * Returns null only for an empty event oid; an event with no stored time yields 0, e.g. a
     * fresh event gives 0 rather than null.
     */
    public static Long getUsingCustomTime(String eventOid) {
        if (TextUtils.isEmpty(eventOid)) {
            return null;
        }

        SharedPreferences prefs = getLocalEventPreferences(eventOid);
        return prefs.getLong(USING_CUSTOM_TIME, 0);
    }
}
