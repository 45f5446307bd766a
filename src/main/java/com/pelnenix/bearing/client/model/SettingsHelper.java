package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsHelper
{
    public static String settingValueForName(String name)
    {
        String value = AppSetting.settingValueForName(name);
        return value != null ? value : EventSetting.settingValueForName(name);
    }

    public static String settingValueForName(String name, DBContext.DBContextType type)
    {
        if(type == DBContext.DBContextType.APP)
        	return AppSetting.settingValueForName(name);
        
        if(type == DBContext.DBContextType.EVENT)
        	return EventSetting.settingValueForName(name);
        
        return settingValueForName(name);
    }
    
    /**
     * Return if a settings is enabled or not. Note: The method expects the value of true/false to NOT be localized.
     * @param key
     * 		The key for the setting
     * @return
     * 		true if it's enabled, false otherwise
     */
    public static boolean settingEnabledForKey(String key)
    {
        String value = settingValueForName(key);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("TRUE"));
    }

    /**
     * Get the JSON associated with the given setting name, parsed as a JSONObject or else a JSONArray.
     * @param name
     * 		The name of the setting
     * @return
     * 		the parsed JSON, or null if the setting is missing or not valid JSON
     */
    public static Object settingJSONForName(String name)
    {
        return settingJSONForName(name, null);
    }

    /**
     * Get the JSON associated with the given setting name, parsed as a JSONObject or else a JSONArray.
     * @param name
     * 		The name of the setting
     * @param type
     * 		The context to read the setting from, or null to check app then event settings
     * @return
     * 		the parsed JSON, or null if the setting is missing or not valid JSON
     */
    public static Object settingJSONForName(String name, DBContext.DBContextType type)
    {
        String value = settingValueForName(name, type);
        if(value == null)
            return null;

        Object result = null;
        try
        {
            result = new JSONObject(value);
        }
        catch (JSONException e1)
        {
            try
            {
                result = new JSONArray(value);
            }
            catch (JSONException e2)
            {
                CCLogger.error(String.format("%s: failed to parse JSON result for setting as a JSONObject (%s) or JSONArray (%s)", SettingsHelper.class.getSimpleName(), e1.getMessage(), e2.getMessage()));
            }
        }
        return result;
    }
    
    public static AppSetting saveAppSettingValueForName(String name, String value)
    {
    	return AppSetting.saveSettingValueForName(name, value);
    }
    
    public static EventSetting saveEventSettingValueForName(String name, String value, boolean isTransient)
    {
    	return EventSetting.saveSettingValueForName(name, value, isTransient);
    }
}
