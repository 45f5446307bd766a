/*
 * Stores one theme as a synced record whose JSON text lives under the "theme_json" property, and
 * keeps a shared, lazily parsed JSONObject copy of it. getEventTheme takes the first stored theme,
 * falls back to reading theme.json from the event asset folder, and otherwise returns an empty
 * theme. refreshCachedThemeJson parses that theme's text into the static cache that getThemeAsJson
 * returns. setColThemeJson does not touch the cache; only refreshCachedThemeJson rebuilds it.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "themes")
public class Theme extends SyncObject {
    private static final String TAG =  Theme.class.getSimpleName();

    protected Theme() { super(); }

    /**
     * Null both before the first load and after a failed one, so a missing or invalid theme is
     * looked up and parsed again on every getCachedThemeJson call.
     */
    private static JSONObject _cachedThemeJson;
    private static JSONObject getCachedThemeJson() {
        if (_cachedThemeJson == null) {
            refreshCachedThemeJson();
        }
        return _cachedThemeJson;
    }

    public static JSONObject getThemeAsJson() {
        return getCachedThemeJson();
    }

    public String getThemeJson() {
        return getAsString("theme_json");
    }

    public void setColThemeJson(String jsonString) {
        put("theme_json", jsonString);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> names = super.propertyNamesAndTypes();
        // Adds theme_json to the parent's property map; propertyNames and propertyType rebuild
        // this map on each call, so they always include it.
        names.put("theme_json", String.class);
        return names;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    /**
     * Get the theme for the event that the current session is dealing with.
     *
     * @return the theme, which will never be null. If no theme found, a new empty theme object is
     *         returned.
     */
    public static Theme getEventTheme() {
        Theme theme = null;

        theme = findFirstByCriteria(Theme.class, null);

        if (theme == null) {
            theme = fetchFromFilesystem();
        }
        if (theme == null) {
            theme = new Theme();
        }
        return theme;

    }

    private static Theme fetchFromFilesystem() {
        Theme theme = null;

        // Try the file system instead...
        File file = new File(FileManager.getEventAssetAbsolutePath(), "theme.json");

        if (file.exists()) {
            theme = new Theme();

            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");

                // The whole file is read as UTF-8 text and not checked as JSON here, so a
                // malformed file is still stored and only fails later in refreshCachedThemeJson.
                theme.setColThemeJson(CharStreams.toString(reader));

                theme.save();
            } catch (IOException e) {
                CCLogger.error(TAG, "fetchFromFilesystem: ",
                                   "failed to load theme data", e);
                // On a read failure the partly filled theme is discarded, and getEventTheme then
                // falls back to an empty theme.
                return null;
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        // Reached with null only when theme.json does not exist.
        if (theme == null) {
            CCLogger.warn(TAG, "fetchFromFilesystem: ", "no theme data available on filesystem.");
            return null;
        }

        return theme;
    }

    public static void refreshCachedThemeJson() {
        Theme theme = getEventTheme();
        String jsonString = theme.getThemeJson();
        // A theme without JSON text clears the cache instead of letting the JSONObject constructor
        // fail.
        if (jsonString == null) {
            CCLogger.warn(TAG, "refreshCachedThemeJson: no event theme");
            _cachedThemeJson = null;
            return;
        }
        try {
            // If parsing fails, the cache stays null and getThemeAsJson returns null.
            _cachedThemeJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            CCLogger.error(TAG, "refreshCachedThemeJson", "failed to get JSONObject", e);
            _cachedThemeJson = null;
        }

    }

}
