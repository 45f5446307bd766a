/*
 * Reads typed entries from an optional ContentValues, falling back to the first varargs argument
 * as a default when none is set, or, for integers and booleans, when a key yields null.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentValues;

public class ValueStore {
    private ContentValues values = null;

    public void setValues(ContentValues values) {
        this.values = values;
    }

    public String getAsString(String key, String... customDefault){
        if(values == null){
            return customDefault.length > 0 ? customDefault[0] : null;
        }
        return values.getAsString(key);
    }

    public Integer getAsInteger(String key, Integer... customDefault){
        // Without a default argument, getAsInteger("k") on an absent key returns 0.
        Integer defaultValue = customDefault.length > 0 ? customDefault[0] : 0;
        if(values == null){
            return defaultValue;
        }

        Integer value = values.getAsInteger(key);
        return value != null ? value : defaultValue;
    }

    public Boolean getAsBoolean(String key, Boolean... customDefault){
        Boolean defaultValue = customDefault.length > 0 ? customDefault[0] : false;
        if(values == null){
            return defaultValue;
        }

        String s = values.getAsString(key);
        // "1" and "0" map straight to true and false; other values go through ContentValues
        // conversion, using the default if that gives null.
        if("1".equals(s)) {
            return true;
        }else if("0".equals(s)) {
            return false;
        }

        Boolean value = values.getAsBoolean(key);
        return value != null ? value : defaultValue;
    }

    public ContentValues getValues() {
        return values;
    }
}
