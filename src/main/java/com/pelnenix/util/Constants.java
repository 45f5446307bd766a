/*
 * Holds the model classes of the app settings, event and user profile tables as constants typed to
 * SyncObject subclasses; the private constructor keeps the holder from being instantiated.
 */
package com.pelnenix.util;

import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.UserProfile;

/**
 * The model classes of the app database's user tables.
 */
public final class Constants {

    public static final Class<? extends SyncObject> CLASS_APP_SETTINGS = AppSetting.class;
    public static final Class<? extends SyncObject> CLASS_EVENTS = Event.class;
    public static final Class<? extends SyncObject> CLASS_USER_PROFILES = UserProfile.class;

    private Constants() {
    }
}
