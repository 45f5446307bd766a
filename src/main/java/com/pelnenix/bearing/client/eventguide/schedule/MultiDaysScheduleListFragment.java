/*
 * Adds a day dropdown above the schedule list: a second view model loads the event's date range
 * into a cursor that fills the spinner, and choosing a day reloads the list for that date.
 * loadData is overridden to load only the date range, and the list follows once onDateRangeChanged
 * sets the spinner selection, which reaches onItemSelected. Callback setup, teardown and
 * reload-on-change are extended so both view models are handled together. The chosen day position
 * is saved in instance state and reused when the range arrives, if it is still in range.
 * Subclasses supply the spinner's content URI and the URI watched for changes.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pelnenix.arch.lifecycle.ViewModel;
import com.pelnenix.arch.lifecycle.ViewModelHolderFragment;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.DateSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleDateSpinnerViewModel;
import com.pelnenix.bearing.client.model.Event;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class MultiDaysScheduleListFragment extends BaseScheduleListFragment {
    protected ScheduleDateSpinnerViewModel dateSpinnerViewModel;
    /**
     * -1 means no day chosen yet, in which case setupSelectedSpinnerPosition picks the day closest
     * to now.
     */
    protected int selectedDaySpinnerPosition = -1;
    protected DateSpinnerAdapter dateSpinnerAdapter;
    protected Spinner daySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored before the date range loads, so the saved day can be reselected when the
            // cursor arrives.
            selectedDaySpinnerPosition = savedInstanceState.getInt("CURRENT_DATE_SELECTION");
        }

        dateSpinnerViewModel = ViewModelHolderFragment.getViewModel(getChildFragmentManager(), ScheduleDateSpinnerViewModel.class);

        Event event = Event.getSelectedEvent();
        // The selected event is passed even if null; onDateRangeChanged later ignores results when
        // there is no event.
        dateSpinnerViewModel.setEventAndContentAndObservedUri(event, getSpinnerContentUri(event), getSpinnerObservedContentChangeUri(event));
    }

    @Override
    protected int getContentId() {
        return R.layout.view_schedule_with_dropdown;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        daySpinner = (Spinner) view.findViewById(R.id.cc_event_guide_schedule_spinner);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedDaySpinnerPosition = position;
                // Stays empty when the spinner reports position -1.
                String selectedDate = "";

                if (position != -1) {
                    selectedDate = dateSpinnerAdapter.getFormattedItem(position);
                }

                // Scrolls to the top only when the day actually changes and a list is already
                // shown; reselecting the same day keeps the position.
                if (!selectedDate.equalsIgnoreCase(listViewModel.getSelectedDate()) &&
                        adapter != null) {
                    getRecyclerView().scrollToPosition(0);
                }

                loadList(selectedDate, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Created with no cursor; rows appear when the date range callback calls changeCursor.
        dateSpinnerAdapter = new DateSpinnerAdapter(getActivity(), null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("CURRENT_DATE_SELECTION", selectedDaySpinnerPosition);
    }

    @Override
    protected void loadData(boolean shouldForceReload) {
        // Only the date range is requested here; list loading waits for the spinner selection.
        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.loadDateRangeData(shouldForceReload);
        }
    }

    protected boolean loadList(String selectedDate, boolean shouldForceReload) {
        return super.loadList(selectedDate, scheduleFilter, null, shouldForceReload);
    }

    @Override
    protected void setupViewModelCallbacks() {
        super.setupViewModelCallbacks();

        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.setCallback(getOnDateRangeFinishLoadingCallback());
        }
    }

    @Override
    protected void clearViewModelCallbacks() {
        super.clearViewModelCallbacks();

        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.clearCallback();
        }
    }

    @Override
    protected void enableReloadWhenContentChanged(boolean enabled) {
        super.enableReloadWhenContentChanged(enabled);

        if (dateSpinnerViewModel != null) {
            dateSpinnerViewModel.setEnableReloadWhenContentChanged(enabled);
        }
    }

    protected abstract Uri getSpinnerContentUri(Event event);
    protected abstract Uri getSpinnerObservedContentChangeUri(Event event);

    private ViewModel.ViewModelCallbacks<Cursor> getOnDateRangeFinishLoadingCallback() {
        return new ViewModel.ViewModelCallbacks<Cursor>() {
            @Override
            public void onLoadFinished(Cursor oldData, Cursor newData) {
                onDateRangeChanged(newData);
            }
        };
    }

    protected void onDateRangeChanged(Cursor newData) {
        // Results arriving while detached or before the view exists are ignored.
        if (getActivity() == null || daySpinner == null) {
            return;
        }

        Event event = Event.getSelectedEvent();

        if (event == null) {
            return;
        }

        dateSpinnerAdapter.changeCursor(newData);

        daySpinner.clearFocus();
        // The adapter is set again on every range update, then the selection is recomputed against
        // the new rows.
        daySpinner.setAdapter(dateSpinnerAdapter);

        setupSelectedSpinnerPosition(event);
    }

    protected void setupSelectedSpinnerPosition(Event event) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(event.getTimeZone()));
        // A saved position is kept only if it fits the new range: saved 3 with 5 days gives 3,
        // saved 3 with 2 days falls back to the day closest to now, and a -1 from that lookup
        // becomes 0.
        int position = selectedDaySpinnerPosition != -1 &&
                selectedDaySpinnerPosition < dateSpinnerAdapter.getCount() ?
                selectedDaySpinnerPosition :
                dateSpinnerAdapter.getClosestPositionToDate(event, calendar);

        if (position == -1) {
            position = 0;
        }

        daySpinner.setSelection(position);
    }

    @Override
    protected int getListHeaderDisplayMode() {
        // The "before event" and "after event" entries, matched by their localized strings, use
        // header mode 0; any other date uses mode 1.
        String date = listViewModel.getSelectedDate();
        return date.equals(getString(R.string.schedule_schedule_before_event)) ||
                date.equals(getString(R.string.schedule_schedule_after_event)) ?
                0 :
                1;
    }
}
