package com.pelnenix.bearing.client.eventguide.invitations.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.databinding.InvitationsListItemBinding;
import com.pelnenix.view.PillView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

class InvitationsAdapter extends RecyclerView.Adapter<InvitationsAdapter.ViewHolder> {

    private List<Appointment> invitations = new ArrayList<>();

    @Override
    public InvitationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        InvitationsListItemBinding binding = InvitationsListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull InvitationsAdapter.ViewHolder holder, int position) {
        holder.bindViewHolder(this.invitations.get(position));
    }

    @Override
    public int getItemCount() {
        return this.invitations.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setInvitations(List<Appointment> invitations) {
        if(invitations != null) {
            this.invitations = CollectionsKt.filterNot(invitations, (a) ->
                    ScheduleItemInvitee.State.DECLINED == a.appointmentState.get()
                            && "external".equalsIgnoreCase(a.getAppointmentType()));
        }
        else {
            this.invitations.clear();
        }
        notifyDataSetChanged();
    }

    public void removeInvitation(Appointment appt) {
        Function1<Appointment, Boolean> isIdentical = (o) -> o.getOid().equalsIgnoreCase(appt.getOid());
        int indexToDelete = CollectionsKt.indexOfFirst(this.invitations, isIdentical);
        if (indexToDelete != -1) {
            invitations.remove(indexToDelete);
            notifyItemRemoved(indexToDelete);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        InvitationsListItemBinding binding;

        public ViewHolder(InvitationsListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindViewHolder(Appointment invitation) {
            InvitationsListItemViewModel viewModel = InvitationsListItemViewModel.newInstance(invitation);
            binding.acceptButton.refreshThemeValues();
            binding.declineButton.refreshThemeValues();
            binding.setViewModel(viewModel);
            binding.executePendingBindings();

            int status = Appointment.getAppointmentStatusHint(1,
                    invitation.isSelfRequester(), invitation.isEditable(), invitation.appointmentState.get());
            com.pelnenix.view.PillView.PillState pillState = InvitationsAdapter.newInstanceWithAppointmentStatusHint(status);
            ((PillView) binding.appointmentItemPillView).setPillState(pillState);
        }
    }


    protected static PillView.PillState newInstanceWithAppointmentStatusHint(int appointmentStatus) {
        PillView.PillState pillState = new PillView.PillState();
        switch (appointmentStatus) {
            case 1: // host
                pillState.textId(R.string.appointments_list_status_host);
                break;
            case 4: // accepted
                pillState.textId(R.string.universal_accepted)
                        .iconId(R.drawable.icon_accepted);
                break;
            case 5: // declined
                pillState.textId(R.string.universal_declined)
                        .iconId(R.drawable.icon_declined);
                break;
        }
        return pillState;
    }
}
