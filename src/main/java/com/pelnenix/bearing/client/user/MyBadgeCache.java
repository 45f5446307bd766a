/*
 * Stores a map of JSON objects keyed by cache key as one JSON string inside the AppSetting named
 * "my_badge_cache". The constructor loads that setting or creates it. getBadgeInfo, add and remove
 * parse the whole string on every call. add and remove change the setting only in memory, so save
 * must be called afterwards to persist them.
 */
package com.pelnenix.bearing.client.user;

import com.pelnenix.bearing.client.model.AppSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBadgeCache {
    private AppSetting setting;

    public MyBadgeCache() {
        setting = getCache();
    }

    public void save() {
        setting.save();
    }

    private AppSetting getCache() {
        // The assignment inside the condition sets the field. A newly created setting has a name
        // but a null value, which every reader treats as an empty map.
        if ((setting = AppSetting.settingForName("my_badge_cache")) == null) {
            setting = new AppSetting();
            setting.setAttributeName("my_badge_cache");
        }
        return setting;
    }

    public JSONObject getBadgeInfo(String cacheKey) {
        try {
            if (setting.getAttributeValue() != null) {
                // A missing key, or a value that is not an object, makes getJSONObject throw
                // JSONException. That exception is caught, so the caller gets an empty JSONObject
                // instead.
                return new JSONObject(setting.getAttributeValue()).getJSONObject(cacheKey);
            }
        } catch (JSONException e) {
        }
        return new JSONObject();
    }

    /**
     * Will simply override the current info if it exists.
     */
    public MyBadgeCache add(String cacheKey, JSONObject info) {
        try {
            JSONObject cachedProfiles;
            if (setting.getAttributeValue() != null) {
                cachedProfiles = new JSONObject(setting.getAttributeValue());
            } else {
                cachedProfiles = new JSONObject();
            }
            // put replaces any entry already stored under the same key.
            cachedProfiles.put(cacheKey, info);
            // If the stored string can't be parsed, the JSONException skips this line and the
            // stored value stays as it was.
            setting.setAttributeValue(cachedProfiles.toString());
        } catch (JSONException e) {
        }
        return this;
    }

    public MyBadgeCache remove(String cacheKey) {
        try {
            // With no stored value there is nothing to remove, and the setting is left untouched.
            if (setting.getAttributeValue() != null) {
                JSONObject cachedProfiles = new JSONObject(setting.getAttributeValue());
                cachedProfiles.remove(cacheKey);
                setting.setAttributeValue(cachedProfiles.toString());
            }
        } catch (JSONException e) {
        }
        return this;
    }

}
