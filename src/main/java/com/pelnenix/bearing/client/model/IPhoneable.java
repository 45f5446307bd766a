package com.pelnenix.bearing.client.model;

/**
 * Phone numbers of a person.
 */
public interface IPhoneable {

    String getPhoneWork();

    String getPhoneMobile();

    String getPhoneOther();

    String getPhoneOtherType();
}
