/*
 * Holds a presenter row linking a person to an activity with a role and sort key, stored as
 * columns through SyncObject's put and getAsString. buildRelatedItems loads the Person, that
 * person's Organization and the person's main image Asset. The contact, name, title and avatar
 * getters delegate to those objects and return null until they are loaded. A Parcel carries the
 * base fields, then person, organization, asset and the cached title string, read back in the same
 * order.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "presenters")
public class Presenter extends SyncObject implements Parcelable, IContact {

    /**
     * Set only by buildRelatedItems or the Parcel constructor; null means not loaded or no person
     * matched the oid.
     */
    private Person person = null;
    private Organization organization = null;
    private Asset asset = null;
    /**
     * Cache for getTitleAndCompany; buildRelatedItems resets it so it is rebuilt from the fresh
     * related items.
     */
    private String titleAndCompany = null;

    public Presenter() {
        super();
    }

    public Presenter(Parcel in) {
        super(in);
        // The read order must match writeToParcel exactly, or the fields would be read into the
        // wrong slots.
        person = in.readParcelable(Person.class.getClassLoader());
        organization = in.readParcelable(Organization.class.getClassLoader());
        asset = in.readParcelable(Asset.class.getClassLoader());
        titleAndCompany = in.readString();
    }

    public void buildRelatedItems() {
        person = Person.findFirstByOid(Person.class, this.getPersonOid());
        // The organization is looked up only when the person names one; otherwise organization
        // keeps whatever value it already had.
        if (person != null && !TextUtils.isEmpty(person.getOrganizationOid())) {
            organization = Organization.findFirstByOid(Organization.class, person.getOrganizationOid());
        }
        if (person != null) {
            asset = person.imageMainAsset();
        }
        titleAndCompany = null;
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Adds this table's columns to the parent's ordered map; propertyNames and propertyType
        // both derive from it.
        LinkedHashMap<String, Class<?>> superProps = super.propertyNamesAndTypes();
        superProps.put("person_oid", String.class);
        superProps.put("activity_oid", String.class);
        superProps.put("role", String.class);
        superProps.put("sort_order_key", Integer.class);
        return superProps;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propName) {
        return this.propertyNamesAndTypes().get(propName);
    }

    public String getPersonOid() {
        return getAsString("person_oid");
    }

    public void setPersonOid(String value) {
        put("person_oid", value);
    }

    public String getSessionOid() {
        // The session oid lives in the "activity_oid" column, the same one
        // getPresentersForActivity filters on.
        return getAsString("activity_oid");
    }

    public void setSessionOid(String value) {
        put("activity_oid", value);
    }

    public String getRole() {
        return getAsString("role");
    }

    public void setRole(String value) {
        put("role", value);
    }

    @Override
    public ProfileVisibility getProfileVisibility() {
        // Every presenter reports PUBLIC, whatever the underlying person's own setting.
        return ProfileVisibility.PUBLIC;
    }


    public void setSortOrderKey(Integer value) {
        put("sort_order_key", value);
    }

    @Override
    public String getAddress() {
        return person != null ? person.getAddress() : null;
    }

    @Override
    public String getAddress2() {
        return person != null ? person.getAddress2() : null;
    }

    @Override
    public String getCity() {
        return person != null ? person.getCity() : null;
    }

    @Override
    public String getState() {
        return person != null ? person.getState() : null;
    }

    @Override
    public String getZipcode() {
        return person != null ? person.getZipcode() : null;
    }

    @Override
    public String getCountry() {
        return person != null ? person.getCountry() : null;
    }

    public String getTitleAndCompany() {
        if (person == null) {
            return null;
        }
        // Joins the non-empty parts with ", ": title "CTO" and company "Widgets Ltd" give "CTO,
        // Widgets Ltd"; only the title gives "CTO"; neither gives "". The result is cached after
        // the first call.
        if (titleAndCompany == null) {
            StringBuilder sb = new StringBuilder();
            String title = getTitle();
            String company = getCompanyName();
            if(!TextUtils.isEmpty(title)) {
                sb.append(title);
            }

            if(!TextUtils.isEmpty(company)) {
                if(sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(company);
            }
            titleAndCompany = sb.toString();
        }
        return titleAndCompany;
    }

    public String getTitle() {
        if (person == null) {
            return null;
        }
        return person.getTitle();
    }

    public String getCompanyName() {
        // Prefers the loaded organization's name and falls back to the name stored on the person
        // when no organization was loaded.
        if (organization == null) {
            return person != null ? person.getOrganizationName() : null;
        }
        return organization.getOrganizationName();
    }

    public String getAvatarUrl() {
        if (asset == null) {
            return null;
        }
        return asset.getAssetUrl();
    }

    public String getDisplayName() {
        if (person == null) {
            return null;
        }

        return person.displayName();
    }

    public String getInitials() {
        if (person == null) {
            return null;
        }

        return person.getInitials();
    }

    public static List<Presenter> getPresentersForActivity(String activityOid) {
        // Sorted by sort_order_key; the related items are not loaded, so the display getters
        // return null until buildRelatedItems runs.
        return findByCriteria(Presenter.class,
                "activity_oid =?",
                new String[]{activityOid},
                "sort_order_key"
        );
    }

    public static List<Presenter> getPresentersForActivityWithRelatedItems(String activityOid) {
        List<Presenter> presenters = getPresentersForActivity(activityOid);
        for (Presenter presenter : presenters) {
            // Each presenter runs its own person, organization and asset lookups.
            presenter.buildRelatedItems();
        }
        return presenters;
    }


    public static final Creator<Presenter> CREATOR = new Creator<Presenter>() {
        public Presenter createFromParcel(Parcel in) {
            return new Presenter(in);
        }

        public Presenter[] newArray(int size) {
            return new Presenter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The nested objects may be null here; the Parcel constructor reads them back in this same
        // order.
        dest.writeParcelable(person, 0);
        dest.writeParcelable(organization, 0);
        dest.writeParcelable(asset, 0);
        dest.writeString(this.titleAndCompany);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
