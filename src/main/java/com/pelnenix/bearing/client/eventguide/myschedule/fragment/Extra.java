package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

/**
 * The status an edited schedule item is returned with (result extra "itemStatusKey")
 */
public final class Extra {

    public static final int SCHEDULE_ITEM_ADDED = 1;
    public static final int SCHEDULE_ITEM_UPDATED = 2;

    private Extra() {
    }
}
