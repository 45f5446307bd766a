/*
 * Stores one chosen event in a private SharedPreferences file named after the application's oid,
 * and reads its fields back from that file. The JSON given to a constructor is used only by save,
 * which splits it into separate keys plus the raw JSON. Every getter reads the file rather than
 * the instance, so an instance built with no argument sees whatever was last saved, and it sees
 * nothing after clear. The stored content mode, together with an app-wide feature flag, turns off
 * login, my stuff, badges and social features.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides simple access to the Event that was last saved as opened,
 * kept in shared preferences.
 */
public class OpenedEvent {
    /**
     * Held only for save; the getters never read this field and always go to the stored
     * preferences.
     */
    protected JSONObject eventJSON;
    
    public OpenedEvent(JSONObject json) {
        eventJSON = json;
    }
    
    public OpenedEvent(Event event) {
        eventJSON = event.toJSON();
    }

    /**
     * Leaves eventJSON null, so save does nothing; such an instance is only useful for reading the
     * stored event.
     */
    public OpenedEvent() {
        
    }    

    public void save() {
        if (eventJSON == null){
            return;
        }
       
        // Parsing through Event.fromJSON rejects unusable JSON (save returns with nothing written)
        // and supplies the typed getters used for the keys below.
        Event event = Event.fromJSON(eventJSON);
        if (event == null){
            return;
        }
            
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("oid", event.getOid());
        editor.putString("short_name", event.getShortName());
        editor.putString("name", event.getName());
        List<String> features = event.getFeatures();
        // Stored as a string set so isFeatureEnabled can test membership by the feature's value
        // string.
        editor.putStringSet("features", new HashSet<>(features));
        editor.putString("json", eventJSON.toString());
        editor.putString("game_settings_url", event.getGameSettingsUrl());
        editor.putString("sync_url", event.getSyncUrl());
        editor.putString("default_home", event.getDefaultHome());
        editor.putString("content_mode", event.getContentMode());

        // apply updates the in-memory preferences at once and writes to disk later, so getters
        // called right after save already see the new values.
        editor.apply();
    }
    
    public String getOid() {
        return getPreferences().getString("oid", null);
    }
    
    public String getShortName() {
        return getPreferences().getString("short_name", null);
    }

    public boolean isFeatureEnabled(Event.Feature feature){
        // The set is absent before any save and after clear, so the answer is then false for every
        // feature.
        Set<String> features = this.getPreferences().getStringSet("features", null);

        if (features == null) {
            return false;
        }

        return features.contains(feature.value());
    }
   
    /**
     * Returns the JSON data used by this object.
     */
    public JSONObject getJSON() {
        String eventAsString = getPreferences().getString("json", null);
        // A missing string, an empty string and unparseable JSON all give null.
        if (!TextUtils.isEmpty(eventAsString)) {
            try {
                return new JSONObject(eventAsString);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return the Game Settings URL for this Compass Account
     */
    public String getGameSettingsUrl() {
        return getPreferences().getString("game_settings_url", null);
    }

    /**
     * @return the Sync URL for this Compass Account
     */
    public String getSyncUrl() {
        return getPreferences().getString("sync_url", null);
    }
    
    /**
     * @return The game default home page
     */
    public String getDefaultHome() {
        return getPreferences().getString("default_home", null);
    }

    public String getContentMode() {
        // Defaults to "standard" so that, with nothing saved, isLite is false.
        return getPreferences().getString("content_mode", "standard");
    }

    public boolean isLite() {
        // Lite needs both the "limited_content_client_apps" flag on and the content mode
        // "limited"; for example, mode "limited" with the flag off gives false.
        if (!ApplicationSettings.isFeatureEnabled("limited_content_client_apps")) return false;
        return "limited".equals(getContentMode());
    }

    public boolean isLoginEnabled() {
        return !isLite();
    }

    public boolean isMyStuffEnabled() {
        return !isLite();
    }

    public boolean isBadgesEnabled() {
        return !isLite();
    }

    public boolean isAllSocialEnabled() {
        return !isLite();
    }

    public void clear() {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key in this event's file, including the raw JSON, so the getters then
        // return null or their defaults.
        editor.clear();
        editor.apply();
    }
    
    public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener hears changes to this event's file, which both save and clear make.
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }
    
    public void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected SharedPreferences getPreferences() {
        // The file name embeds the application oid string resource, so each application keeps its
        // own stored event; the lookup runs on every call.
        String appOid = ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        return ApplicationDelegate.getContext().getSharedPreferences(
                String.format("pelnenix_app_%s_openedevent_preferences", appOid),
                Context.MODE_PRIVATE
        );
    } 
}
