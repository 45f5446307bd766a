/*
 * Builds the form's view model from the arguments, the saved instance state and the database. On a
 * fresh start it loads the item by "oid" or makes a new one, fixes the attendees already invited
 * as unremovable, and preselects a prepopulated invitee. After a recreation it restores the item
 * and both attendee lists from what the view model's saveData wrote. The attendee picker's result
 * and the detach are forwarded to the view model.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.databinding.DialogEditCustomScheduleEventBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a personal schedule item or appointment (see {@link EditCustomScheduleItemViewModel}): a new one, or
 * the one of the argument "oid". Arguments are those of EditScheduleItemIntentBuilder: "com.pelnenix.activeEvent",
 * "startDateTime", "editContextKey", "prepopulate_invitee". The invitees already on the item cannot be removed.
 */
public class EditCustomScheduleItemFragment extends Fragment {

    private EditCustomScheduleItemViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A copy, so the default start time put in below does not change the fragment's own
        // arguments.
        Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        Event event = args.getParcelable("com.pelnenix.activeEvent");
        if (event == null) {
            // Without an event argument, the selected event is used.
            event = Event.getSelectedEvent();
        }

        ScheduleItem scheduleItem;
        Attendee[] immutableAttendees;
        ArrayList<Attendee> selectedAttendees;
        // The keys read here have to match those written by viewModel.saveData; without
        // "schedule_item", the form is built fresh.
        if (savedInstanceState != null && savedInstanceState.containsKey("schedule_item")) {
            scheduleItem = savedInstanceState.getParcelable("schedule_item");
            immutableAttendees = toAttendees(savedInstanceState.getParcelableArray("immutableAttendees"));
            selectedAttendees = savedInstanceState.getParcelableArrayList("selectedAttendees");
        } else {
            String oid = args.getString("oid");
            // An empty or unknown oid yields a new, unsaved item.
            scheduleItem = TextUtils.isEmpty(oid) ? null : SyncObject.findFirstByOid(ScheduleItem.class, oid);
            if (scheduleItem == null) {
                scheduleItem = new ScheduleItem();
            }
            // For a new item this is an empty array, so every invitee can be removed.
            immutableAttendees = findInvitedAttendees(scheduleItem);
            selectedAttendees = new ArrayList<>();
            Attendee prepopulatedInvitee = args.getParcelable("prepopulate_invitee");
            if (prepopulatedInvitee != null) {
                selectedAttendees.add(prepopulatedInvitee);
            }
        }

        // A start time given by the caller is kept; only a missing key gets the default.
        if (!args.containsKey("startDateTime")) {
            args.putLong("startDateTime", -1); // the form starts now
        }
        viewModel = new EditCustomScheduleItemViewModel(this, args, event, scheduleItem);
        // The attendee lists are set after construction, so both are in place before the binding
        // reads the view model.
        viewModel.setImmutableAttendees(immutableAttendees);
        viewModel.setSelectedAttendees(selectedAttendees);

        DialogEditCustomScheduleEventBinding binding = DialogEditCustomScheduleEventBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    private static Attendee[] toAttendees(Parcelable[] parcelables) {
        // A missing array passes through as null.
        if (parcelables == null) {
            return null;
        }
        Attendee[] attendees = new Attendee[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            // Each element is cast one by one, because a Parcelable[] array cannot be cast to
            // Attendee[] as a whole.
            attendees[i] = (Attendee) parcelables[i];
        }
        return attendees;
    }

    /**
     * @return the attendees invited to the saved item, the user left out
     */
    private static Attendee[] findInvitedAttendees(ScheduleItem scheduleItem) {
        // An item without an oid is unsaved and can have no invitees yet.
        if (TextUtils.isEmpty(scheduleItem.getOid())) {
            return new Attendee[0];
        }
        List<String> idents = new ArrayList<>();
        // The user's own ident is excluded, so the user is never locked in as an unremovable
        // invitee.
        for (ScheduleItemInvitee invitee : SyncObject.findByCriteria(ScheduleItemInvitee.class, "schedule_item_oid = ? and ident != ?",
                new String[]{scheduleItem.getOid(), String.valueOf(User.getInstance().getIdent())})) {
            idents.add(invitee.getIdent());
        }
        return Attendee.getAttendees(idents).toArray(new Attendee[0]);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel != null) {
            // The view model writes the item and attendee lists that onCreateView reads back after
            // a recreation.
            viewModel.saveData(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the attendee picker opened by EditCustomScheduleItemViewModel.onAddInvitees
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK && data != null && viewModel != null) {
            // The picker's list replaces the whole selection rather than adding to it.
            ArrayList<Attendee> selectedAttendees = data.getParcelableArrayListExtra("selectedAttendees");
            viewModel.setSelectedAttendees(selectedAttendees);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (viewModel != null) {
            viewModel.onDetach();
        }
    }
}
