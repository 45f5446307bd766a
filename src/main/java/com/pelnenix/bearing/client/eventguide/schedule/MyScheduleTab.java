package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.model.Event;

/**
 * The tab of the user's schedule; it offers to add an appointment when the event lets the user create one
 */
public class MyScheduleTab extends ScheduleTab {

    private final Event event;

    public MyScheduleTab(Event event) {
        super(R.id.my_schedule_tab, R.string.side_nav_my_items_my_schedule, "nx://mySchedule");
        this.event = event;
    }

    @Override
    public boolean isAddButtonSupported() {
        return AppointmentRequirements.isAppointmentCreationAllowed(event);
    }
}
