package com.pelnenix.bearing.client.eventguide.detail;

/**
 * Actions of a detail screen that create user data synced with the server, and so may first need the user to log in
 */
public enum SyncableAction {
    /**
     * DetailFragment.actionRedirected treats every value alike: only the login state counts.
     */
    APPOINTMENT,
    NOTE,
    PHOTO,
    SHARE_CONTACT,
    SHARE_TO_COMPASS_ITEM
}
