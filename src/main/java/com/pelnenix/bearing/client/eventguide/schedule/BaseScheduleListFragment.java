/*
 * Shows the schedule list for the selected event, backed by a list view model obtained through
 * ViewModelHolderFragment from the child fragment manager. onCreate picks a filter from the view
 * model after a restore, else from the "filterQueryString" argument, else from the activity's
 * intent data, and hands it to the view model. onStart attaches the view model callbacks and, if
 * the page is visible, records a page view and requests data; onStop detaches them. When a load
 * finishes, the callback builds or reuses the adapter, pushes the event's settings and the new
 * items into it, and on the first result scrolls to the entry closest to now. setUserVisibleHint
 * runs the same page-view and load path when a pager page becomes visible, and turns on
 * reload-on-content-change when it becomes hidden.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.arch.lifecycle.ViewModel;
import com.pelnenix.arch.lifecycle.ViewModelHolderFragment;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleItemAnimator;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.BaseScheduleListViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.ScheduleDialogHelper;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyScheduleRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BaseScheduleListFragment extends RecyclerFragment {
    /**
     * Set in onCreate; the helper methods still check it for null before calling it.
     */
    protected BaseScheduleListViewModel listViewModel;
    private EntityPolicyHelper entityPolicyHelper;
    /**
     * Null until the first finished load creates it; the same instance is reused for every later
     * load.
     */
    protected ScheduleListRecyclerAdapter adapter;
    /**
     * May stay null when no source supplies a query string; every hasFilter check treats null as
     * unfiltered.
     */
    protected ScheduleFilter scheduleFilter;
    protected ScheduleDialogHelper scheduleDialogHelper;
    /**
     * Last value passed to setUserVisibleHint, so that only changes between visible and hidden
     * trigger work.
     */
    private boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        entityPolicyHelper = new EntityPolicyHelper();
        scheduleDialogHelper = new ScheduleDialogHelper();

        listViewModel = ViewModelHolderFragment.getViewModel(getChildFragmentManager(), getListViewModelClass());
        listViewModel.setObservedUri(getObservedUri());

        Bundle args = getArguments();

        // After a restore the filter is taken from the view model and the arguments are not read
        // again.
        if (savedInstanceState != null) {
            scheduleFilter = listViewModel.getScheduleFilter();
        } else if (args != null && !TextUtils.isEmpty(args.getString("filterQueryString"))) {
            scheduleFilter = new ScheduleFilter(args.getString("filterQueryString"));
        }

        // The intent's data string is a fallback used only when the earlier sources left the
        // filter null, which includes a restore where the view model held none.
        if (scheduleFilter == null && !TextUtils.isEmpty(getActivity().getIntent().getDataString())) {
            scheduleFilter = new ScheduleFilter(getActivity().getIntent().getDataString());
        }
        // Called even when the filter is still null.
        listViewModel.setInitialScheduleFilter(scheduleFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Dividers and the custom animator are added after the base class has built the view that
        // holds the recycler view.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        getRecyclerView().addItemDecoration(dividerItemDecoration);
        getRecyclerView().setItemAnimator(new ScheduleItemAnimator());

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A non-empty "launch_item_display_name" extra replaces the activity title; otherwise the
        // title is left unchanged.
        Intent intent = getActivity().getIntent();
        String title = intent.getStringExtra("launch_item_display_name");

        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }

        // name the filter the list is narrowed by
        if (scheduleFilter != null && scheduleFilter.hasFilter() && getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(
                    scheduleFilter.getFilterNames().getFilterBannerText(getActivity()));
        }

        // Callbacks must be attached before loadData so the result reaches this fragment; onStop
        // removes them again.
        setupViewModelCallbacks();

        // Only the page the user can see logs and loads here; hidden pager pages wait for
        // setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            triggerPageViewedGameAchievement();
            logEventPageViewedMetrics();
            loadData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        clearViewModelCallbacks();

        // For a visible page, reload-on-content-change is enabled when the stop is real and left
        // off when the activity is being recreated for a configuration change.
        if (getUserVisibleHint()) {
            enableReloadWhenContentChanged(!getActivity().isChangingConfigurations());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hidden after visible enables reload-on-content-change; visible after hidden logs and
        // loads, but only once attached, because the loading path calls getString and getActivity.
        // Repeated calls with the same value do nothing.
        if (!isVisibleToUser && this.isVisible) {
            enableReloadWhenContentChanged(true);
        } else if (isVisibleToUser && !this.isVisible && isAdded()) {
            triggerPageViewedGameAchievement();
            logEventPageViewedMetrics();
            loadData(false);
        }

        this.isVisible = isVisibleToUser;
    }

    protected void logEventPageViewedMetrics() {
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.VIEW_TITLE, getAnalyticsTitle());
        // The fragment's arguments and the "activities" label are passed with the page view
        // alongside the title parameter.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, getAnalyticsType(), "activities", getArguments(), parameterMap);
    }

    protected void triggerPageViewedGameAchievement() {
        triggerGameAchievement(PlayerAction.TriggerName.VIEW_SCHEDULE);
    }

    protected void triggerGameAchievement(PlayerAction.TriggerName action) {
        // Achievements are registered only when hosted by GuideActivity; under any other activity
        // the call is a no-op.
        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(action);
        }
    }

    protected String getAnalyticsTitle() {
        return getString(R.string.analytics_schedule_page_view_title);
    }

    protected TrackedParameterType getAnalyticsType() {
        return scheduleFilter != null && scheduleFilter.hasFilter() ? TrackedParameterType.VIEW_TYPE_FILTERED_LIST :
                TrackedParameterType.VIEW_TYPE_LIST;
    }

    /**
     * Loads the whole list with the current filter and no date or query string.
     */
    protected void loadData(boolean shouldForceReload) {
        loadList(null, scheduleFilter, null, shouldForceReload);
    }

    @Override
    protected int getContentId() {
        return R.layout.schedule_list_layout;
    }

    /**
     * Default header mode 0; the multi-day subclass returns 1 for real calendar days.
     */
    protected int getListHeaderDisplayMode() {
        return 0;
    }

    /**
     * Gives the empty view mode 1 when a filter narrows the list and 0 otherwise.
     */
    protected int getListEmptyViewMode() {
        return scheduleFilter != null && scheduleFilter.hasFilter() ? 1 : 0;
    }

    @Override
    protected Uri getListUri() {
        return null;
    }

    protected Class<? extends BaseScheduleListViewModel> getListViewModelClass() {
        return BaseScheduleListViewModel.class;
    }

    /**
     * The "activity-tracks" list URI of the selected event, which the view model watches.
     */
    protected Uri getObservedUri() {
        return EventContentProvider.buildListUri(Event.getSelectedEvent(),
                "activity-tracks").build();
    }

    protected void setupViewModelCallbacks() {
        if (listViewModel != null) {
            listViewModel.setCallback(getOnListFinishLoadingCallback());
            listViewModel.setOnUserActionsCallback(getOnUserActionCallback());
        }
    }

    /**
     * Hook that does nothing here; it runs at the end of every finished load.
     */
    protected void postOnLoadFinished() {}

    protected void clearViewModelCallbacks() {
        if (listViewModel != null) {
            listViewModel.clearCallback();
            listViewModel.clearUserAction();
        }
    }

    protected boolean loadList(String selectedDate, ScheduleFilter filter, String queryString,
                               boolean shouldForceRefresh) {
        return listViewModel.loadScheduleListData(selectedDate, filter, queryString, shouldForceRefresh);
    }

    protected ViewModel.ViewModelCallbacks<ObservableArrayList<ScheduleListItemViewModel>> getOnListFinishLoadingCallback() {
        return new ViewModel.ViewModelCallbacks<ObservableArrayList<ScheduleListItemViewModel>>() {
            @Override
            public void onLoadFinished(ObservableArrayList<ScheduleListItemViewModel> oldData, ObservableArrayList<ScheduleListItemViewModel> newData) {
                // With no selected event the result is dropped and the loading state is not
                // cleared.
                Event event = Event.getSelectedEvent();

                if (event == null) { return; }

                // Captured once when the adapter is created, so later toggles send the oid of the
                // event current at that first load.
                final String eventOid = event.getOid();
                if (adapter == null) {
                    // Times in rows use the event's time zone and the device's 12- or 24-hour
                    // format.
                    adapter = new ScheduleListRecyclerAdapter(TimeZone.getTimeZone(event.getTimeZone()), getEventTimeFormat(event));
                    adapter.setOnToggleListener(new ScheduleListRecyclerAdapter.OnToggleListener() {
                        @Override
                        public void onChange(int position, String cellViewType, boolean isScheduled, boolean hasLimitedCapacity) {
                            // The achievement fires only when a session is added; the toggle is
                            // forwarded to the view model either way.
                            if (isScheduled) { //adds to schedule
                                triggerGameAchievement(PlayerAction.TriggerName.ADD_SESSION);
                            }
                            handleAddToScheduleAction(eventOid, position, cellViewType, isScheduled);
                        }
                    });
                }

                // No old data means this is the first result, so only that load auto-scrolls;
                // later reloads keep the user's position.
                boolean shouldScrollToPosition = (oldData == null);

                ((EmptyScheduleRecyclerView)getRecyclerView()).setEmptyViewMode(getListEmptyViewMode());
                // These settings are reapplied on every load, so a change to the event's flags
                // shows up on the next result.
                adapter.setHeaderDisplayMode(getListHeaderDisplayMode());
                adapter.setScheduleAddEnabled(event.isSessionSchedulingEnabled());
                adapter.setSessionCapacityIntegrationEnabled(event.getSessionCapacityIntegrationEnabled());
                adapter.setItems(newData);

                // The adapter is attached only once, so later loads update items in place instead
                // of resetting the recycler view.
                if (getRecyclerView().getAdapter() != adapter) {
                    getRecyclerView().setAdapter(adapter);
                }

                setLoading(false);
                // Runs after the items are set, since the closest position is looked up in the
                // adapter.
                handleAutoScrolledPosition(shouldScrollToPosition);
                postOnLoadFinished();
            }
        };
    }

    protected BaseScheduleListViewModel.OnUserActionsCallback getOnUserActionCallback() {
        return new BaseScheduleListViewModel.OnUserActionsCallback() {
            @Override
            public void onSuccess(boolean isScheduled) {
                // Only additions get a confirmation toast; removals succeed silently.
                if (isScheduled) {
                    Toast.makeText(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getResources().getString(R.string.schedule_added_to_schedule_message), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    protected void handleAutoScrolledPosition(boolean shouldScrollToPosition) {
        Event event = Event.getSelectedEvent();
        if (event != null && getRecyclerView() != null && shouldScrollToPosition) {
            // Now is read in the event's time zone; if the adapter finds no matching row it
            // returns -1 and the list stays at position 0.
            Calendar currCal = Calendar.getInstance(TimeZone.getTimeZone(event.getTimeZone()));
            int position = adapter.getClosestPositionToDate(currCal);

            getRecyclerView().scrollToPosition(position == -1 ? 0 : position);
        }
    }

    protected void handleAddToScheduleAction(final String eventOid, final int position, final String cellViewType, final boolean isScheduled) {
        if (listViewModel != null) {
            // Forwards the event oid, row position, cell type and new state; nothing happens if
            // the view model is absent.
            listViewModel.toggleAddToScheduleForLimitedCapacitySession(eventOid, position, cellViewType, isScheduled);
        }
    }

    protected void enableReloadWhenContentChanged(boolean enabled) {
        if (listViewModel != null) {
            listViewModel.setEnableReloadWhenContentChanged(enabled);
        }
    }

    /**
     * Follows the device's 24-hour setting: 14:05 shows as "14:05" or as "2:05 PM", always in the
     * event's time zone.
     */
    private SimpleDateFormat getEventTimeFormat(Event event) {
        SimpleDateFormat eventTimeFormat;

        if (DateFormat.is24HourFormat(ApplicationDelegate.getContext())) {
            eventTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        else {
            eventTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }

        eventTimeFormat.setTimeZone(TimeZone.getTimeZone(event.getTimeZone()));
        return eventTimeFormat;
    }
}
