package com.pelnenix.bearing.client.model;

/**
 * A setting (app or event) that may belong to the user, in which case it is kept across
 * migrations and removed on logout.
 */
public interface IUserSettingable {

    boolean getIsUserSetting();

    void setAttributeValue(String value);

    default void setSettingValue(String value) {
        setAttributeValue(value);
    }
}
