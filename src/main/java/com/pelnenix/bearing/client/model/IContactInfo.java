package com.pelnenix.bearing.client.model;

/**
 * E-mail and web contact details of a person.
 */
public interface IContactInfo {

    String getEmail();

    String getEmail2();

    String getWebsite();

    String getWebsite2();
}
