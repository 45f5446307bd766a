/*
 * Shows the user's schedule one day at a time, using the day-by-day list it inherits, with the day
 * spinner and the list both based on the selected event's "my-schedule" data. While the fragment
 * is started, it listens for local "com.pelnenix.appointment.create" broadcasts and opens the
 * appointment form for those coming from the My Schedule tab. Its options menu opens the calendar
 * export dialog or an hour-by-hour summary of the selected day.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.myschedule.adapter.ScheduleItemDataSourceAdapter;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.ExportCalendarDialogFragment;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * The user's schedule, a day at a time; its add button opens the appointment form, its menu exports it to the
 * device calendar or shows the day by hour
 */
public class MyScheduleListFragment extends MultiDaysScheduleListFragment {

    private final BroadcastReceiver createReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("nx://mySchedule".equalsIgnoreCase(intent.getStringExtra("source"))) {
                AppointmentRequirements.handleOpenCreateAppointment(MyScheduleListFragment.this);
            }
        }
    };

    /**
     * Each call to showSummary replaces these, so they hold only the most recent summary's model
     * and delegate.
     */
    private HourlyScheduleItemModel summaryModel;
    private IModelDelegate summaryDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the host never calls onCreateOptionsMenu and the export and summary
        // actions never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so a create request opens the form only
        // while the fragment is started; the two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(createReceiver,
                new IntentFilter("com.pelnenix.appointment.create"));
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass stops, so no broadcast reaches the receiver during or
        // after the stop.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(createReceiver);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_schedule_list_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A matched item returns true; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_export) {
            new ExportCalendarDialogFragment().show(requireActivity().getSupportFragmentManager(), "export_calendar");
            return true;
        }
        if (item.getItemId() == R.id.action_summary) {
            showSummary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the selected day of the schedule hour by hour
     */
    private void showSummary() {
        // The adapter is built for the day currently selected in the list's view model, so the
        // summary covers only that day.
        final ScheduleItemDataSourceAdapter summaryAdapter = new ScheduleItemDataSourceAdapter(getActivity(), listViewModel.getSelectedDate());
        summaryModel = new HourlyScheduleItemModel();
        summaryDelegate = new IModelDelegate() {
            @Override
            public void modelDidStartLoad(IModel model) {
            }

            @Override
            public void modelDidFinishLoad(IModel model) {
                summaryAdapter.notifyDataSetChanged();
            }

            @Override
            public void modelDidCancelLoad(IModel model) {
            }
        };
        // The delegate is attached and the model is set on the adapter before refreshData, so a
        // load that finishes at once still reaches notifyDataSetChanged.
        summaryModel.addDelegate(summaryDelegate);
        summaryAdapter.setModel(summaryModel);
        summaryModel.refreshData();
        // The dialog may open before the data has loaded; its list fills in when
        // modelDidFinishLoad notifies the adapter.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.side_nav_my_items_my_schedule)
                .setAdapter(summaryAdapter, null)
                .setPositiveButton(R.string.universal_ok, null)
                .show();
    }

    @Override
    protected Uri getSpinnerContentUri(Event event) {
        // The spinner's day rows come from the user's schedule dates, not from the whole event.
        return EventContentProvider.buildMyScheduleDatesUri(event);
    }

    @Override
    protected Uri getSpinnerObservedContentChangeUri(Event event) {
        // The spinner reloads its days whenever the "my-schedule" list changes.
        return EventContentProvider.buildListUri(event, "my-schedule").build();
    }

    @Override
    protected Uri getObservedUri() {
        // Uses the currently selected event rather than one passed in.
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "my-schedule").build();
    }

    @Override
    protected String getAnalyticsTitle() {
        return getString(R.string.side_nav_my_items_my_schedule);
    }
}
