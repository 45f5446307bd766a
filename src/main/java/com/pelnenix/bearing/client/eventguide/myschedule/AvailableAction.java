package com.pelnenix.bearing.client.eventguide.myschedule;

/**
 * What the user can do next with an activity: schedule it, unschedule it, check in, or nothing
 */
public enum AvailableAction {
    NO_AVAILABLE_ACTION,
    ADD_TO_SCHEDULE,
    REMOVE_FROM_SCHEDULE,
    CHECKIN,
    CHECKED_IN
}
