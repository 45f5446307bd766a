package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.content.Context;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.util.date.DateUtility;

/**
 * View model of the main section of an appointment's detail page: name, time, location, and the
 * accept and decline buttons of an invitee.
 */
public class AppointmentDetailMainSectionViewModel
{
    public Appointment appointment;

    /**
     * @return the start and end of the appointment, in the event's time zone
     */
    public String getReadableAppointmentDateTime()
    {
        if ( appointment == null )
        {
            return null;
        }
        return DateUtility.formatDisplayableStartAndEndDate( appointment.getAppointmentStartDateTime(),
                appointment.getAppointmentEndDateTime(), Event.getSelectedEventTimeZone() );
    }

    public void acceptAppointment( Context context )
    {
        setState( ScheduleItemInvitee.State.ACCEPTED );
    }

    public void declineAppointment( Context context )
    {
        setState( ScheduleItemInvitee.State.DECLINED );
    }

    private void setState( ScheduleItemInvitee.State state )
    {
        if ( appointment == null )
        {
            return;
        }
        appointment.appointmentState.set( state );
        AppointmentAttendee self = appointment.getSelf();
        if ( self != null )
        {
            self.appointmentState.set( state );
        }
    }
}
