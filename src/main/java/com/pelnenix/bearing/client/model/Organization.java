/*
 * Models an exhibitor or sponsor as a row of "organizations". The row holds names, description,
 * the location it sits at, sponsor fields and contact columns, all listed after the inherited
 * ones. Getters read these columns by name. location_oid is the column that
 * Location.getChildRelatedRecords matches to find a location's organizations. Instances pass
 * between components as Parcelables through CREATOR and the inherited parcel code.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * An organization of the event (exhibitor, sponsor).
 */
@DatabaseTable(tableName = "organizations")
public class Organization extends ContactDetailsObject implements IContact, Parcelable {

    public Organization() {
        super();
    }

    public Organization(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("organization_name", String.class);
        propertyNamesAndTypes.put("org_description", String.class);
        // Both the location's name and its oid are stored on the row, so getLocationName needs no
        // lookup of the Location.
        propertyNamesAndTypes.put("location_name", String.class);
        propertyNamesAndTypes.put("location_oid", String.class);
        // is_sponsor is declared Boolean, so getIsSponsor reads it through getAsBoolean.
        propertyNamesAndTypes.put("is_sponsor", Boolean.class);
        propertyNamesAndTypes.put("sponsorship_level_oid", String.class);
        propertyNamesAndTypes.put("lead_retrieval_survey_oid", String.class);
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
        // Null for names outside this map.
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getOrganizationName() {
        return getAsString("organization_name");
    }

    public String getOrgDescription() {
        return getAsString("org_description");
    }

    public String getLocationName() {
        return getAsString("location_name");
    }

    public String getLocationOid() {
        return getAsString("location_oid");
    }

    public Boolean getIsSponsor() {
        // Returned as a boxed Boolean, so check it for null before unboxing.
        return getAsBoolean("is_sponsor");
    }

    @Override
    public ProfileVisibility getProfileVisibility() {
        // Every organization reports a public profile.
        return ProfileVisibility.PUBLIC;
    }

    @Override
    public String getSocialDataEntityOid() {
        // Social data is keyed by this row's oid together with the table name 'organizations'.
        return getOid();
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "organizations";
    }

    /**
     * Android calls this to rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
