package com.pelnenix.bearing.client.model;

/**
 * A person that can be shown and shared as a contact.
 */
public interface IContact {

    enum ProfileVisibility {
        PUBLIC,
        PRIVATE
    }

    ProfileVisibility getProfileVisibility();

    String getAddress();

    String getAddress2();

    String getCity();

    String getState();

    String getZipcode();

    String getCountry();
}
