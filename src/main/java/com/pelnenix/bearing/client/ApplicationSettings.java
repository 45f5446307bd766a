package com.pelnenix.bearing.client;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SettingsHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's feature flags ("game", "polling", "secure_login_flow" ...), read from the app settings,
 * which the diagnostics tools can override ({@link DebugApplicationSettings}); and a small store of
 * settings the app writes.
 */
public class ApplicationSettings {

    /** settings set with {@link #setString(String, String)} and not yet saved */
    private static final Map<String, String> pendingSettings = new LinkedHashMap<>();

    /**
     * @return whether the feature is on, as overridden in the diagnostics tools or else as configured
     */
    public static boolean isFeatureEnabled(String featureName) {
        if (DebugApplicationSettings.isOverridable(featureName)) {
            return DebugApplicationSettings.isOverriddenFeatureEnabled(featureName);
        }
        return isConfiguredFeatureEnabled(featureName);
    }

    /**
     * @return whether the feature is on in the app settings
     */
    public static boolean isConfiguredFeatureEnabled(String featureName) {
        String value = SettingsHelper.settingValueForName(featureName, DBContext.DBContextType.APP);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("TRUE"));
    }

    /**
     * Sets a setting, to be stored by {@link #saveSettings()}.
     */
    public static void setString(String name, String value) {
        synchronized (pendingSettings) {
            pendingSettings.put(name, value);
        }
    }

    /**
     * Stores the settings set since the last save in the selected event's settings.
     */
    public static void saveSettings() {
        Map<String, String> settings;
        synchronized (pendingSettings) {
            settings = new LinkedHashMap<>(pendingSettings);
            pendingSettings.clear();
        }
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            EventSetting.saveSettingValueForName(setting.getValue(), setting.getKey(), true);
        }
    }
}
