package com.pelnenix.util;

import android.content.res.Resources;

import com.pelnenix.bearing.R;

/**
 * Finds the string resource of a text key for one kind of entity: the entity's own wording
 * ("session_detail_tags_title") if there is one, else the common one ("detail_tags_title").
 */
public class LocalizationResIdHelper {

    private final String entityName;

    /**
     * @param entityName the entity kind in lower case, as the string names start with it ("session", "person" …)
     */
    public LocalizationResIdHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * @return the id of the entity's string for the key, else of the key's own string, else 0
     */
    public int getStringResId(Resources resources, String textKey) {
        int resId = 0;
        if (entityName != null) {
            resId = stringResId(entityName + "_" + textKey);
        }
        if (resId == 0) {
            resId = stringResId(textKey);
        }
        return resId;
    }

    private static int stringResId(String name) {
        try {
            return R.string.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }
}
