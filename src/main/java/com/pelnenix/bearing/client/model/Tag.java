/*
 * Model for rows of the "tags" table, which declares one string property, "name", on top of the
 * inherited ones and reads it back through getName. getRelatedTagsForEntity finds the tags linked
 * to one entity through a subquery on the taggings table. The Parcel constructor and CREATOR let a
 * tag be passed through a Parcel.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A tag of the event's entities; the taggings table links tags to entities.
 */
@DatabaseTable(tableName = "tags")
public class Tag extends SyncObject implements Parcelable {

    public static final String COL_OID = "oid";

    public Tag() {
        super();
    }

    public Tag(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // The inherited properties are put in the map first and "name" is appended after them, so
        // the map's insertion order lists the inherited ones first.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("name", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // Both propertyNames and propertyType are derived from propertyNamesAndTypes, so a
        // property added there appears in both.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // A name that was never declared returns null.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getName() {
        return getAsString("name");
    }

    /**
     * @return the tags of the given entity, sorted by orderBy
     */
    public static List<Tag> getRelatedTagsForEntity(String entityTableName, String entityRecordOid, String orderBy) {
        // The two arguments fill the placeholders in order. For example, ("t", "x1", "name")
        // returns every tag whose oid appears in a taggings row with table "t" and record "x1",
        // sorted by name. A tag linked twice still comes back once, because IN only tests
        // membership.
        return findByCriteria(Tag.class,
                "oid IN (SELECT tag_oid FROM taggings WHERE entity_table_name = ? AND entity_record_oid = ?)",
                new String[]{entityTableName, entityRecordOid}, orderBy);
    }

    /**
     * Used by Android to rebuild tags from a Parcel through the Tag(Parcel) constructor.
     */
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
