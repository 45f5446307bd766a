package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.client.eventguide.invitations.model.Invitation;
import com.pelnenix.bearing.client.model.Event;

/**
 * Schedule information of an event that the schedule screen shows outside its lists
 */
public class ScheduleService {

    private static ScheduleService instance;

    private final Event event;

    private ScheduleService(Event event) {
        this.event = event;
    }

    public static synchronized ScheduleService getInstance(Event event) {
        if (instance == null || instance.event != event) {
            instance = new ScheduleService(event);
        }
        return instance;
    }

    /**
     * @return the number of appointment invitations waiting for the user's answer
     */
    public int getActiveScheduleNotificationsCount() {
        return event == null ? 0 : Invitation.getBadgeCount();
    }
}
