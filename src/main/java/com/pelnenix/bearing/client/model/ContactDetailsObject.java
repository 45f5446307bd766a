/*
 * Provides the address, e-mail, website, phone and social link columns that the contact interfaces
 * ask for. Each is a getter that reads one column by name through getAsString. The class is
 * abstract and declares no columns of its own, and it leaves the ISocialData entity oid and table
 * name getters to its subclasses.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;

/**
 * A synced row with the contact columns (address, e-mails, websites, phones, social links) that people,
 * organizations and locations share.
 */
public abstract class ContactDetailsObject extends SyncObject implements IContactInfo, IPhoneable, ISocialData {

    public ContactDetailsObject() {
        super();
    }

    /**
     * Restores the row's values from a Parcel through SyncObject's parcel constructor.
     */
    public ContactDetailsObject(Parcel in) {
        super(in);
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

    /**
     * A free-text label for the other phone number; ContactInfoRow uses it as that row's title and
     * falls back to a localized label when it is empty.
     */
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
}
