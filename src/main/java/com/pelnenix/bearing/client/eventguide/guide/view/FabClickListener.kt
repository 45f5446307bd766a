package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.View
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements

/**
 * The floating button of the appointments list: starts creating an appointment (after login if the event needs it)
 */
object FabClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        AppointmentRequirements.handleAppointmentCreationRequest("nx://invitations")
    }
}
