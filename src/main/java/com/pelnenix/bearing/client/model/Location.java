/*
 * Describes a venue place as a row of the "locations" table. Its columns come from
 * propertyNamesAndTypes and are read back through typed getters such as getLatitude. Inherited
 * contact columns come first, then name, map position and contact fields. getChildRelatedRecords
 * collects the location together with the sessions and organizations whose location_oid points at
 * it. Instances travel between Android components as Parcelables, rebuilt through CREATOR.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A place of the event, shown on a map.
 */
@DatabaseTable(tableName = "locations")
public class Location extends ContactDetailsObject implements IContact, Parcelable {

    public Location() {
        super();
    }

    /**
     * Rebuilds from a parcel. All reading is done by the superclass constructor, which must match
     * the inherited writeToParcel, since Location defines none.
     */
    public Location(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Starts from the superclass map so the shared columns stay first. LinkedHashMap keeps
        // insertion order, and that is the order propertyNames returns.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("location_description", String.class);
        // Latitude and longitude are declared as Double, so getAsDouble returns them as numbers.
        propertyNamesAndTypes.put("latitude", Double.class);
        propertyNamesAndTypes.put("longitude", Double.class);
        propertyNamesAndTypes.put("map_oid", String.class);
        propertyNamesAndTypes.put("address", String.class);
        propertyNamesAndTypes.put("address_2", String.class);
        propertyNamesAndTypes.put("city", String.class);
        propertyNamesAndTypes.put("state", String.class);
        propertyNamesAndTypes.put("zipcode", String.class);
        propertyNamesAndTypes.put("country", String.class);
        propertyNamesAndTypes.put("email", String.class);
        propertyNamesAndTypes.put("email_2", String.class);
        propertyNamesAndTypes.put("website", String.class);
        propertyNamesAndTypes.put("website_2", String.class);
        propertyNamesAndTypes.put("phone_work", String.class);
        propertyNamesAndTypes.put("phone_mobile", String.class);
        propertyNamesAndTypes.put("phone_other", String.class);
        propertyNamesAndTypes.put("phone_other_type", String.class);
        propertyNamesAndTypes.put("linkedin_url", String.class);
        propertyNamesAndTypes.put("facebook_url", String.class);
        propertyNamesAndTypes.put("twitter_url", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        // Rebuilds the full map on every call and returns only its keys.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        // Returns null for a name that is not a column of this table.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getName() {
        return getAsString("name");
    }

    public String getLocationDescription() {
        return getAsString("location_description");
    }

    public Double getLatitude() {
        return getAsDouble("latitude");
    }

    public Double getLongitude() {
        return getAsDouble("longitude");
    }

    public String getMapOid() {
        return getAsString("map_oid");
    }

    public String name() {
        return getName();
    }

    /**
     * @return the location itself and the sessions and organizations at it, as rows of entity_table_name,
     * entity_record_oid and entity_name
     */
    public List<ContentValues> getChildRelatedRecords() {
        // The same oid is bound to all three placeholders. UNION ALL keeps every row, so a
        // location with two sessions and one organization yields four rows: one 'locations', two
        // 'activities' and one 'organizations'. Result column names come from the aliases of the
        // first SELECT.
        String query = "SELECT 'locations' AS entity_table_name, oid AS entity_record_oid, name AS entity_name"
                + " FROM locations WHERE oid = ?"
                + " UNION ALL SELECT 'activities', oid, name FROM activities WHERE location_oid = ?"
                + " UNION ALL SELECT 'organizations', oid, organization_name FROM organizations WHERE location_oid = ?";
        // Runs the query in the EVENT database context.
        return StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query,
                new String[]{getOid(), getOid(), getOid()}, DBContext.DBContextType.EVENT);
    }

    @Override
    public ProfileVisibility getProfileVisibility() {
        // Every location reports a public profile, whatever its row holds.
        return ProfileVisibility.PUBLIC;
    }

    @Override
    public String getSocialDataEntityOid() {
        // Social data for a location is keyed by its own oid together with the table name
        // 'locations'.
        return getOid();
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "locations";
    }

    /**
     * Android calls this to rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
