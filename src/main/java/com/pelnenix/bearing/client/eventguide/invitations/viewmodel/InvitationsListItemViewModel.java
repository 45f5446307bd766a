/*
 * Holds one invitation row bound to an Appointment and drives its buttons and the actions behind
 * them. newInstance must be used to build it, because every method reads the appointment it
 * stores. Accept and decline first run the inherited appointment handling and then send the new
 * invitee state for the current user through MyScheduleHandler. Decline and edit also broadcast
 * the appointment inside the app so other screens can react. The right button's label and action
 * follow the same three cases: the requester edits, a declined invitation can be accepted, and any
 * other state can be declined.
 */
package com.pelnenix.bearing.client.eventguide.invitations.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * View model for a single item of the invitations list.
 * <p>
 * The Class is an extension of the {@link AppointmentDetailMainSectionViewModel Appointment view model}
 * as the {@link AppointmentDetailMainSectionViewModel appointment view model} implements the
 * accept and decline actions used by this list item.
 */
public class InvitationsListItemViewModel extends AppointmentDetailMainSectionViewModel {

    /**
     * One handler per row view model; accept and decline use it to push the invitee state change
     * asynchronously.
     */
    private MyScheduleHandler handler = new MyScheduleHandler();

    /**
     * Instantiates a new instance of the list item view model that will be used
     * to display an appointment as a list item.
     *
     * @param appointment the appointment to display
     * @return a view model to map the object details to views
     */
    public static InvitationsListItemViewModel newInstance(Appointment appointment) {

        // The inherited appointment field is assigned directly after construction, so it is null
        // until this line runs.
        InvitationsListItemViewModel viewModel = new InvitationsListItemViewModel();
        viewModel.appointment = appointment;
        return viewModel;
    }

    @Override
    public void acceptAppointment(Context context) {
        // The inherited handling runs before the asynchronous server update is queued.
        super.acceptAppointment(context);

        handler.updateInviteeAsync(
                appointment.getOid(),
                User.getInstance().getIdent(),
                ScheduleItemInvitee.State.ACCEPTED,
                TrackedParameterContext.ACTION_CONTEXT_INVITATION
        );
    }

    /**
     * Sends a local, in-process broadcast with the appointment as an extra; receivers only get it
     * if they registered for exactly this action string.
     */
    private void sendAppointmentNotification(Context context, String action) {

        Intent i = new Intent(action);
        i.putExtra("com.pelnenix.notifications.data.appointment", appointment);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    @Override
    public void declineAppointment(Context context) {
        // Unlike accept, decline also broadcasts a declined notification after queuing the
        // DECLINED update.
        super.declineAppointment(context);

        handler.updateInviteeAsync(
                appointment.getOid(),
                User.getInstance().getIdent(),
                ScheduleItemInvitee.State.DECLINED,
                TrackedParameterContext.ACTION_CONTEXT_INVITATION
        );

        sendAppointmentNotification(context, "com.pelnenix.nofitication.appointment.declined");
    }

    void editAppointment(Context context) {
        sendAppointmentNotification(context, "com.pelnenix.appointment.edit");
    }

    /**
     * Mirrors getRightButtonText: the requester gets edit, while an invitee toggles between accept
     * and decline.
     */
    public void rightButtonAction(Context context) {
        if (appointment.isSelfRequester()) {
            editAppointment(context);
        } else {
            // The state is compared as DECLINED.equals(state), so a null state is not dereferenced
            // and falls through to decline, as do PENDING and ACCEPTED.
            ScheduleItemInvitee.State invitiesState = appointment.appointmentState.get();
            if (ScheduleItemInvitee.State.DECLINED.equals(invitiesState)) {
                acceptAppointment(context);
            } else {
                declineAppointment(context);
            }
        }
    }

    /**
     * Only a pending invitation received from someone else shows the left button; requesters and
     * answered invitations hide it and take up no space.
     */
    public int getLeftButtonVisibility() {
        if (appointment.appointmentState.get() == ScheduleItemInvitee.State.PENDING
                && !appointment.isSelfRequester()) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    public int getRightButtonText() {

        if (appointment.isSelfRequester()) {
            return R.string.universal_edit;
        } else if (appointment.appointmentState.get() == ScheduleItemInvitee.State.DECLINED) {
            return R.string.schedule_schedule_item_accept_button;
        } else {
            return R.string.schedule_schedule_item_decline_button;
        }
    }

    /**
     * Uses the first requester's name, cast to AppointmentAttendee, and returns an empty string
     * when the list is empty.
     */
    public String getAppointmentRequestersName() {
        return (appointment.getRequesters().size() > 0) ?
                ((AppointmentAttendee) appointment.getRequesters().get(0)).getName() : "";
    }

    /**
     * Opens the detail screen for this appointment within the currently selected event.
     */
    public void navigateToDetailPage(Context context) {
        context.startActivity(
                new AppointmentDetailIntentBuilder(
                        Event.getSelectedEvent(),
                        appointment.getOid(),
                        appointment.getName(),
                    appointment.getAppointmentType())
                        .build(context)
        );
    }
}
