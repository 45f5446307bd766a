/*
 * Describes an asset record of the "assets" table as a SyncObject: propertyNamesAndTypes adds the
 * asset's nine columns to the parent's, and each getter or setter reads or writes one column
 * through getAsString and put. Parcel support hands the Parcel to the parent constructor, so the
 * parent decides what is read. getThumbnailLoadable wraps the thumbnail's local path and URL in a
 * loadable sized for display.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A file (image, document) attached to an entity of the event.
 */
@DatabaseTable(tableName = "assets")
public class Asset extends SyncObject implements Parcelable {

    public Asset() {
        super();
    }

    public Asset(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Entries go after the parent's, in the order shown, since a LinkedHashMap keeps insertion
        // order; a key the parent already has keeps its place and takes the String type.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("asset_type", String.class);
        propertyNamesAndTypes.put("asset_url", String.class);
        propertyNamesAndTypes.put("asset_path", String.class);
        propertyNamesAndTypes.put("thumbnail_url", String.class);
        propertyNamesAndTypes.put("thumbnail_path", String.class);
        propertyNamesAndTypes.put("caption", String.class);
        propertyNamesAndTypes.put("entity_table_name", String.class);
        propertyNamesAndTypes.put("entity_record_oid", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // Both run propertyNamesAndTypes, with its nine puts, on every call.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // A name that is not a property gives null.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getName() {
        return getAsString("name");
    }

    public String getAssetType() {
        return getAsString("asset_type");
    }

    public String getAssetUrl() {
        return getAsString("asset_url");
    }

    public String getAssetPath() {
        return getAsString("asset_path");
    }

    public String getThumbnailUrl() {
        return getAsString("thumbnail_url");
    }

    public String getThumbnailPath() {
        return getAsString("thumbnail_path");
    }

    public String getCaption() {
        return getAsString("caption");
    }

    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    /**
     * The keys used by the setters and getters must match those in propertyNamesAndTypes, so
     * renaming a column means changing it in both places.
     */
    public void setName(String value) {
        put("name", value);
    }

    public void setAssetType(String value) {
        put("asset_type", value);
    }

    public void setAssetUrl(String value) {
        put("asset_url", value);
    }

    public void setAssetPath(String value) {
        put("asset_path", value);
    }

    public void setThumbnailUrl(String value) {
        put("thumbnail_url", value);
    }

    public void setThumbnailPath(String value) {
        put("thumbnail_path", value);
    }

    public void setCaption(String value) {
        put("caption", value);
    }

    public void setEntityTableName(String value) {
        put("entity_table_name", value);
    }

    public void setEntityRecordOid(String value) {
        put("entity_record_oid", value);
    }

    /**
     * @return the thumbnail image, downloaded on demand, at the given size
     */
    public SizedLoadable getThumbnailLoadable(int width, int height) {
        // The ThemedLoadable gets the local path first and the URL second; width and height are
        // passed through unchanged to SizedLoadable.
        return new SizedLoadable(new ThemedLoadable(getThumbnailPath(), getThumbnailUrl()), null, width, height);
    }

    /**
     * Android calls CREATOR to rebuild an Asset from a Parcel; it goes through the Parcel
     * constructor, so what is written is what the inherited code writes.
     */
    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }
}
