/*
 * Models a speaker or presenter as a row of "people". The row holds name parts, title,
 * organization, bio and contact columns, listed after the inherited ones. Getters read columns by
 * name. displayName builds a readable name, falling back to the name parts when no display name is
 * stored, and getInitials takes the first letters of the first and last name. Instances pass
 * between components as Parcelables through CREATOR.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * A person of the event (speaker, presenter): the "people" table.
 */
@DatabaseTable(tableName = "people")
public class Person extends ContactDetailsObject implements IContact, Parcelable {

    public static final String COL_OID = "oid";

    public Person() {
        super();
    }

    public Person(Parcel in) {
        super(in);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Inherited columns come first. display_name is stored apart from the name parts and takes
        // precedence in displayName.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("first_name", String.class);
        propertyNamesAndTypes.put("last_name", String.class);
        propertyNamesAndTypes.put("suffix", String.class);
        propertyNamesAndTypes.put("display_name", String.class);
        propertyNamesAndTypes.put("title", String.class);
        propertyNamesAndTypes.put("organization_name", String.class);
        // The organization's oid and its name are both kept on the row, so getOrganizationName
        // needs no lookup of the Organization.
        propertyNamesAndTypes.put("organization_oid", String.class);
        propertyNamesAndTypes.put("bio", String.class);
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

    public String getFirstName() {
        return getAsString("first_name");
    }

    public String getLastName() {
        return getAsString("last_name");
    }

    public String getTitle() {
        return getAsString("title");
    }

    public String getOrganizationName() {
        return getAsString("organization_name");
    }

    public String getOrganizationOid() {
        return getAsString("organization_oid");
    }

    public String getBio() {
        return getAsString("bio");
    }

    /**
     * @return the display name, or first and last name (and suffix) when there is none
     */
    public String displayName() {
        String displayName = getAsString("display_name");
        // TextUtils.isEmpty treats both null and "" as empty, so an empty display_name also falls
        // back to the parts.
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        StringBuilder sb = new StringBuilder();
        // Empty or null parts are skipped, and a single space goes only between kept parts. First
        // 'First', last empty and suffix 'Jr' give 'First Jr'; all three empty give ''.
        for (String part : new String[]{getFirstName(), getLastName(), getAsString("suffix")}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public String getDisplayName() {
        return displayName();
    }

    /**
     * @return the first letters of first and last name
     */
    public String getInitials() {
        StringBuilder sb = new StringBuilder();
        // Each letter is taken only when its part is non-empty, so a missing name yields one
        // letter or an empty string. First 'jo' and last 'ng' give 'JN'.
        if (!TextUtils.isEmpty(getFirstName())) {
            sb.append(getFirstName().charAt(0));
        }
        if (!TextUtils.isEmpty(getLastName())) {
            sb.append(getLastName().charAt(0));
        }
        // Upper-cased with the device's default locale, so the result can differ between locales.
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * @return the name of the person's organization
     */
    public String getOrganization() {
        // Returns the same value as getOrganizationName.
        return getOrganizationName();
    }

    @Override
    public ProfileVisibility getProfileVisibility() {
        // Every person reports a public profile.
        return ProfileVisibility.PUBLIC;
    }

    @Override
    public String getSocialDataEntityOid() {
        // Social data is keyed by this row's oid together with the table name 'people'.
        return getOid();
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "people";
    }

    /**
     * Android calls this to rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
