/*
 * Stores app-wide settings as name/value rows in the app_settings table, each also flagged as a
 * user setting or not. Static helpers find a row by attribute_name and then read its value, treat
 * it as a flag, update it or delete it. The saving helper reuses a found row or builds a new one.
 * On save, any row already holding the same attribute_name is deleted first. Fields live in the
 * inherited key/value store under the column names declared in propertyNamesAndTypes.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "app_settings")
@DBContext(DBContext.DBContextType.APP)
public class AppSetting extends SyncObject implements IUserSettingable {
    public static final String TAG = AppSetting.class.getSimpleName();

    public AppSetting() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Extends the parent's ordered column map with this table's three columns.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("attribute_name", String.class);
        propertyNamesAndTypes.put("attribute_value", String.class);
        propertyNamesAndTypes.put("is_user_setting", Boolean.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // Names and types both come from the map built above, so a new column only needs adding
        // there.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    /**
     * Very similar in functionality to {@link SyncObject#save()}. This method also
     * deletes an existing AppSettings record with the same attribute_name (key), before
     * continuing with the save.
     */
    @Override
    public long saveWithUpdatedAt(Date updatedAt) {
        AppSetting setting = (AppSetting) AppSetting.findFirstByCriteria(AppSetting.class,
                "attribute_name = ?", getAttributeName());
        if (setting != null) {
            setting.delete();
        }

        // The parent save runs whether or not a row was deleted, and its return value is passed
        // back unchanged.
        return super.saveWithUpdatedAt(updatedAt);
    }

    public static AppSetting settingForName(String name) {

        // A null name returns null without querying.
        if (name == null) {
            return null;
        }

        return (AppSetting) AppSetting
                .findFirstByCriteria(AppSetting.class, String.format(" %s = ?",
                        "attribute_name"), name);
    }

    public static long deleteSettingForName(String name) {

        // Stays -1 when the name is null, no row matches, or the delete throws; otherwise it holds
        // the value returned by delete().
        long returnId = -1;
        if (name == null) {
            return returnId;
        }

        try {

            AppSetting setting = settingForName(name);
            if (setting != null) {
                returnId = setting.delete();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers only see the -1 result.
            CCLogger.error(TAG, "deleteSettingForName", String.format(
                            "Error deleting app setting = %s. Error message = %s", name,
                            e.getLocalizedMessage()), e);
        }

        return returnId;
    }

    public static String settingValueForName(String name) {

        // Null comes back both when no row exists and when the row's value is null; settingForName
        // also gives null for a null name.
        AppSetting setting = settingForName(name);
        if (setting != null) {
            String value = setting.getAttributeValue();
            return value;
        }

        return null;
    }

    public static boolean settingEnabledForKey(String key) {
        String setting = settingValueForName(key);
        // True for "1" or "true" in any letter case. The third test uses Boolean.getBoolean, which
        // checks whether a JVM system property named by the stored value is set to "true". For
        // example, "TRUE" gives true, and "yes" gives false unless such a property exists.
        return setting != null && (setting.equals("1")
                || setting.equalsIgnoreCase("TRUE")
                || Boolean.getBoolean(setting));
    }

    public static AppSetting saveSettingValueForName(String value, String name, boolean isUserSetting) {
        AppSetting setting = null;

        // If either argument is null, nothing is saved and null is returned.
        if (value == null || name == null) {
            return setting;
        }

        setting = settingForName(name);

        // An existing row is updated in place and saved; otherwise a new row is created with the
        // same three fields.
        if (setting != null) {
            setting.setAttributeName(name);
            setting.setAttributeValue(value);
            setting.setIsUserSetting(isUserSetting);
            setting.save();

        } else {
            setting = new AppSetting();
            setting.setAttributeName(name);
            setting.setIsUserSetting(isUserSetting);
            setting.setAttributeValue(value);
            setting.save();
        }
        return setting;
    }

    public static AppSetting saveSettingValueForName(String value, String name) {

        // Settings saved through this overload are marked as not user settings.
        return AppSetting.saveSettingValueForName(value, name, false);
    }

    public String getAttributeName() {
        return getAsString("attribute_name");
    }

    public void setAttributeName(String attributeName) {
        this.put("attribute_name", attributeName);
    }

    public String getAttributeValue() {
        return getAsString("attribute_value");
    }

    public void setAttributeValue(String attributeValue) {
        this.put("attribute_value", attributeValue);
    }

    @Override
    public boolean getIsUserSetting() {
        return getAsBoolean("is_user_setting");
    }

    public void setIsUserSetting(Boolean isUserSetting) {
        this.put("is_user_setting", isUserSetting);
    }

    @Override
    public String toString() {
        return " setting name : " + getAttributeName() + ", value : "
                + getAttributeValue() + ", is user setting : " + getIsUserSetting()
                + ", oid : " + getOid();
    }
}
