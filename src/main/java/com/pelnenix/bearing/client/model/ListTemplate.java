/*
 * Describes the list_templates row: a JavaScript template for each list name and level. It is both
 * a synced row and a Parcelable, and it restores itself through SyncObject's parcel constructor.
 * findByListName looks a template up by list name and level, ordering by level when no level is
 * given.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The JavaScript query of one level of a multi-level list.
 */
@DatabaseTable(tableName = "list_templates")
public class ListTemplate extends SyncObject implements Parcelable {

    public ListTemplate() {
        super();
    }

    public ListTemplate(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("list_name", String.class);
        propertyNamesAndTypes.put("list_level", String.class);
        propertyNamesAndTypes.put("javascript_template", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getListLevel() {
        return getAsString("list_level");
    }

    public String getJavascriptTemplate() {
        return getAsString("javascript_template");
    }

    /**
     * @return the template of the given list at the given level (the first level when none is given), or null
     */
    public static ListTemplate findByListName(String listName, String listLevel) {
        if (listName == null) {
            // A null list name returns null without querying.
            return null;
        }
        if (TextUtils.isEmpty(listLevel)) {
            // With no level, the list's rows are ordered by list_level and one row is taken, so
            // the first level in that order is returned.
            List<ListTemplate> templates = findByCriteria(false, ListTemplate.class, "list_name = ?",
                    new String[]{listName}, "list_level", "1");
            return templates.isEmpty() ? null : templates.get(0);
        }
        // With a level, both columns must match exactly; the result is null when no row does.
        return findFirstByCriteria(ListTemplate.class, "list_name = ? AND list_level = ?", listName, listLevel);
    }

    /**
     * Lets Android rebuild a ListTemplate from a Parcel through the parcel constructor.
     */
    public static final Creator<ListTemplate> CREATOR = new Creator<ListTemplate>() {
        public ListTemplate createFromParcel(Parcel in) {
            return new ListTemplate(in);
        }

        public ListTemplate[] newArray(int size) {
            return new ListTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
