package com.pelnenix.bearing.client.global.service;

import android.text.TextUtils;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chooses the hosts of the data centre (US or EU) the app talks to.
 * <p>
 * The environments of the data centres are a JSON object in the app database (app setting
 * {@value #ENVIRONMENTS_SETTING}), by data centre: {@code {"eu": {"hub": "…", "v3": "…", …}}}.
 * When it is there, {@link CompassUriBuilder} builds URLs on host templates ({@code <hub>}, …) and
 * the provider of the current data centre fills them: a {@link DynamicHostProvider} for a data
 * centre with an environment, else the {@link StaticHostProvider} (the hosts in the resources).
 * Without it the templates are not used and every URL goes to the hosts in the resources.
 * <p>
 * The current data centre is the app's selected one ({@link PreferencesHelper#getSelectedAppDataCenter()})
 * unless it is set to an event's data centre for the time of the event's download.
 */
public final class HostProviderManager {
    private static final String TAG = HostProviderManager.class.getSimpleName();

    static final String ENVIRONMENTS_SETTING = "environments";
    private static final String DEFAULT_DATA_CENTER = "us";

    private static String currentDataCenter;
    private static HostProvider provider;
    private static JSONObject environments;

    private HostProviderManager() {
    }

    /**
     * @return whether URLs are built on host templates filled by {@link #getProvider()}
     */
    public static synchronized boolean isEnabled() {
        JSONObject envs = getEnvironments();
        return envs != null && envs.length() > 0;
    }

    /**
     * @return the provider of the hosts of the current data centre
     */
    public static synchronized HostProvider getProvider() {
        if (provider == null) {
            JSONObject envs = getEnvironments();
            JSONObject env = envs != null ? envs.optJSONObject(getCurrentDataCenter()) : null;
            provider = env != null ? new DynamicHostProvider(env) : new StaticHostProvider();
        }
        return provider;
    }

    public static String getDefaultAppDataCenter() {
        return DEFAULT_DATA_CENTER;
    }

    public static synchronized String getCurrentDataCenter() {
        if (TextUtils.isEmpty(currentDataCenter)) {
            currentDataCenter = PreferencesHelper.getSelectedAppDataCenter();
        }
        return currentDataCenter;
    }

    public static synchronized void setCurrentDataCenter(String dataCenter) {
        if (TextUtils.equals(dataCenter, currentDataCenter)) {
            return;
        }
        currentDataCenter = dataCenter;
        provider = null;
    }

    /**
     * Returns to the data centre the app has selected.
     */
    public static synchronized void resetDataCenterToDefault() {
        setCurrentDataCenter(PreferencesHelper.getSelectedAppDataCenter());
    }

    /**
     * The app database was replaced or migrated: read the environments again, and build the URLs on them.
     */
    public static synchronized void appDatabaseMigrationOccurred() {
        environments = null;
        provider = null;
        CompassUriBuilder.refreshUrlMapping();
    }

    private static JSONObject getEnvironments() {
        if (environments == null) {
            String json = AppSetting.settingValueForName(ENVIRONMENTS_SETTING);
            environments = new JSONObject();
            if (!TextUtils.isEmpty(json)) {
                try {
                    environments = new JSONObject(json);
                } catch (JSONException e) {
                    CCLogger.error(TAG, "getEnvironments", "Error parsing the environments setting", e);
                }
            }
        }
        return environments;
    }
}
