package com.pelnenix.bearing.client.eventguide.detail.appointment;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;

/**
 * Where the appointment detail page gets its appointment from.
 */
public interface AppointmentDataModel
{
    /**
     * Reads the appointment; called off the main thread.
     *
     * @param oid the oid of the appointment's schedule item
     * @return the appointment, or null when it does not exist
     */
    Appointment getAppointment( String oid );
}
