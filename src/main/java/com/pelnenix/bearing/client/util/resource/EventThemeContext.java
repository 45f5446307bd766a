package com.pelnenix.bearing.client.util.resource;

import com.pelnenix.bearing.client.model.Theme;

import org.json.JSONObject;

/**
 * The theme context of an event: colours and images come from the event's theme
 * ({@link Theme#getThemeAsJson()}), loaded on first use and again after {@link #clear()}.
 */
public class EventThemeContext extends ThemeContext {

    @Override
    protected JSONObject getProxyResourceCache() {
        if (theme == null) {
            theme = Theme.getThemeAsJson();
        }
        return theme;
    }
}
