package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.model.Event;

/**
 * The tab of the user's appointment invitations; like My Schedule it offers to add an appointment
 */
public class InvitationsTab extends ScheduleTab {

    private final Event event;

    public InvitationsTab(Event event) {
        super(R.id.invitations_tab, R.string.profile_nav_appointments, "nx://invitations");
        this.event = event;
    }

    @Override
    public boolean isAddButtonSupported() {
        return AppointmentRequirements.isAppointmentCreationAllowed(event);
    }
}
