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
public class Location extends SyncObject implements IContact, IContactInfo, IPhoneable, ISocialData, Parcelable {

    public Location() {
        super();
    }

    public Location(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("name", String.class);
        propertyNamesAndTypes.put("location_description", String.class);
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
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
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

    public String getAddress() {
        return getAsString("address");
    }

    public String getAddress2() {
        return getAsString("address_2");
    }

    public String getCity() {
        return getAsString("city");
    }

    public String getState() {
        return getAsString("state");
    }

    public String getZipcode() {
        return getAsString("zipcode");
    }

    public String getCountry() {
        return getAsString("country");
    }

    public String getEmail() {
        return getAsString("email");
    }

    public String getEmail2() {
        return getAsString("email_2");
    }

    public String getWebsite() {
        return getAsString("website");
    }

    public String getWebsite2() {
        return getAsString("website_2");
    }

    public String getPhoneWork() {
        return getAsString("phone_work");
    }

    public String getPhoneMobile() {
        return getAsString("phone_mobile");
    }

    public String getPhoneOther() {
        return getAsString("phone_other");
    }

    public String getPhoneOtherType() {
        return getAsString("phone_other_type");
    }

    public String getLinkedinUrl() {
        return getAsString("linkedin_url");
    }

    public String getFacebookUrl() {
        return getAsString("facebook_url");
    }

    public String getTwitterUrl() {
        return getAsString("twitter_url");
    }

    public String name() {
        return getName();
    }

    /**
     * @return the location itself and the sessions and organizations at it, as rows of entity_table_name,
     * entity_record_oid and entity_name
     */
    public List<ContentValues> getChildRelatedRecords() {
        String query = "SELECT 'locations' AS entity_table_name, oid AS entity_record_oid, name AS entity_name"
                + " FROM locations WHERE oid = ?"
                + " UNION ALL SELECT 'activities', oid, name FROM activities WHERE location_oid = ?"
                + " UNION ALL SELECT 'organizations', oid, organization_name FROM organizations WHERE location_oid = ?";
        return StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query,
                new String[]{getOid(), getOid(), getOid()}, DBContext.DBContextType.EVENT);
    }

    @Override
    public ProfileVisibility getProfileVisibility() {
        return ProfileVisibility.PUBLIC;
    }

    @Override
    public String getSocialDataEntityOid() {
        return getOid();
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "locations";
    }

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
        return 0;
    }
}
