/*
 * Keeps the rows of one schedule list as an observed value and rebuilds them from a content query
 * when the day, filter, search text or schedule changes. loadScheduleListData stores the wanted
 * state, turns it into a SQL selection through buildSelection, and runs the query on the thread
 * pool. A generation counter lets only the newest load deliver. Toggling a session either hands it
 * to SessionRequirements or edits the local schedule in the background, then tells the callback
 * and forces a reload. A broadcast that schedule items changed marks the content changed and
 * reloads once a first load has happened.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.databinding.ObservableArrayList;

import com.pelnenix.arch.lifecycle.ObservedViewModel;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleNotificationUtils;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilter;
import com.pelnenix.bearing.client.eventguide.schedule.SessionRequirements;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The rows of a schedule list (the list uri is the observed uri: the event's activity tracks, or the user's
 * schedule) for one day, filter and search text; also adds sessions to, and removes them from, the schedule
 */
public class BaseScheduleListViewModel extends ObservedViewModel<ObservableArrayList<ScheduleListItemViewModel>> {

    /**
     * Told when adding to or removing from the schedule succeeded
     */
    public interface OnUserActionsCallback {
        /**
         * isScheduled is the value the toggle was asked for: true after adding, false after
         * removing.
         */
        void onSuccess(boolean isScheduled);
    }

    private Uri listUri;
    private ScheduleFilter scheduleFilter;
    private String selectedDate;
    private String queryString;
    /**
     * False until the first load, so the first call always queries, even when its arguments match
     * the null defaults.
     */
    private boolean loaded;
    private OnUserActionsCallback userActionsCallback;
    /**
     * Incremented by each query started; a finished query delivers only if its number is still the
     * latest.
     */
    private int loadGeneration;

    @Override
    public void setObservedUri(Uri uri) {
        // Kept here so buildSelection can tell a my-schedule list by the uri's last path segment.
        listUri = uri;
        super.setObservedUri(uri);
    }

    public ScheduleFilter getScheduleFilter() {
        return scheduleFilter;
    }

    /**
     * Sets the filter the list starts with, unless it already has one
     */
    public void setInitialScheduleFilter(ScheduleFilter scheduleFilter) {
        // Later calls of loadScheduleListData replace the filter anyway, even with null.
        if (this.scheduleFilter == null) {
            this.scheduleFilter = scheduleFilter;
        }
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setOnUserActionsCallback(OnUserActionsCallback callback) {
        userActionsCallback = callback;
    }

    public void clearUserAction() {
        userActionsCallback = null;
    }

    /**
     * Loads the rows of the day (a "yyyy-MM-dd" date, or the text of the days before or after the event) that pass
     * the filter and match the search text; gives the loaded rows again when nothing changed
     *
     * @return whether the rows are loaded again
     */
    public boolean loadScheduleListData(String selectedDate, ScheduleFilter filter, String queryString, boolean shouldForceRefresh) {
        // A null filter counts as unchanged only while the current one is also null; otherwise the
        // filters' equals decides.
        boolean changed = !loaded
                || !TextUtils.equals(selectedDate, this.selectedDate)
                || !TextUtils.equals(queryString, this.queryString)
                || (filter == null ? scheduleFilter != null : !filter.equals(scheduleFilter));
        // contentChanged, cleared below, makes changed content force a new query even when the
        // arguments are equal.
        if (!changed && !shouldForceRefresh && !contentChanged) {
            deliverResult(data);
            return false;
        }

        // The state is stored before the query is built, because buildSelection reads these
        // fields, not the arguments.
        this.selectedDate = selectedDate;
        this.queryString = queryString;
        this.scheduleFilter = filter;
        loaded = true;
        contentChanged = false;

        final Uri uri = listUri;
        // Example: two quick loads take generations 3 and 4; if 3 finishes last, its rows are
        // dropped and those of 4 stay.
        final int generation = ++loadGeneration;
        final StringBuilder selection = new StringBuilder();
        final List<String> selectionArgs = new ArrayList<>();
        // Built on the calling thread from the fields as they are now, so a later load cannot
        // change what this query asks for.
        buildSelection(selection, selectionArgs);

        new AsyncTask<Void, Void, ObservableArrayList<ScheduleListItemViewModel>>() {
            @Override
            protected ObservableArrayList<ScheduleListItemViewModel> doInBackground(Void... voids) {
                ObservableArrayList<ScheduleListItemViewModel> items = new ObservableArrayList<>();
                if (uri == null) {
                    return items;
                }
                // Rows come ordered by start time, then by name ignoring case; an empty selection
                // or argument list is passed as null.
                Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(uri, null,
                        selection.length() > 0 ? selection.toString() : null,
                        selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]),
                        "start_datetime ASC, name COLLATE NOCASE ASC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            items.add(ScheduleListItemViewModel.buildScheduleListItemViewModel(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return items;
            }

            @Override
            protected void onPostExecute(ObservableArrayList<ScheduleListItemViewModel> items) {
                if (generation == loadGeneration) {
                    deliverResult(items);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    private void buildSelection(StringBuilder selection, List<String> selectionArgs) {
        List<String> clauses = new ArrayList<>();

        // Arguments are appended in the order of the clauses, so each "?" meets its value; the
        // user criteria take the user's ident, or an empty string when it is null.
        if (listUri != null && "my-schedule".equals(listUri.getLastPathSegment())) {
            // ifnull keeps rows that have no invitation state, since in SQL a NULL compared with
            // != matches nothing.
            clauses.add("(" + ScheduleCriteriaHelper.getUserFilterCriteria() + ") AND ifnull(my_invitation_state, '') != ?");
            selectionArgs.add(User.getInstance().getIdent() == null ? "" : User.getInstance().getIdent());
            selectionArgs.add(ScheduleItemInvitee.State.DECLINED.value());
        }

        if (!TextUtils.isEmpty(selectedDate)) {
            Context context = ApplicationDelegate.getContext();
            Event event = Event.getSelectedEvent();
            // The before and after rows are recognized by their displayed text and compared
            // against the event's first or last day in the event's time zone; any other value must
            // be a "yyyy-MM-dd" day.
            if (selectedDate.equals(context.getString(R.string.schedule_schedule_before_event)) && event != null) {
                // The first ten characters of start_datetime are its day, and zero-padded days
                // sort the same as text, so < and > compare days.
                clauses.add("substr(start_datetime, 1, 10) < ?");
                selectionArgs.add(formatDay(event.getStartDate(), event));
            } else if (selectedDate.equals(context.getString(R.string.schedule_schedule_after_event)) && event != null) {
                clauses.add("substr(start_datetime, 1, 10) > ?");
                selectionArgs.add(formatDay(event.getEndDate(), event));
            } else {
                clauses.add("substr(start_datetime, 1, 10) = ?");
                // Example: "2020-01-31" keeps only rows that start on that day.
                selectionArgs.add(selectedDate);
            }
        }

        if (scheduleFilter != null && scheduleFilter.hasFilter()) {
            StringBuilder filterSelection = new StringBuilder();
            // The filter appends its own arguments after the date's, matching the place of its
            // clause.
            scheduleFilter.buildFilterQuery(filterSelection, selectionArgs);
            clauses.add("(" + filterSelection + ")");
        }

        if (!TextUtils.isEmpty(queryString)) {
            clauses.add("(name LIKE ? OR location_name LIKE ?)");
            // Example: the search text "hall" becomes "%hall%", matched against both the name and
            // the location.
            selectionArgs.add("%" + queryString + "%");
            selectionArgs.add("%" + queryString + "%");
        }

        // Example: a date and a search text give "substr(start_datetime, 1, 10) = ? AND (name LIKE
        // ? OR location_name LIKE ?)" with three arguments.
        selection.append(TextUtils.join(" AND ", clauses));
    }

    private static String formatDay(Date date, Event event) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(event.getTimeZone()));
        return date != null ? format.format(date) : "";
    }

    /**
     * Adds the session of the row to the schedule, or removes it; the list reloads when the schedule changes
     */
    public void toggleAddToScheduleForLimitedCapacitySession(final String eventOid, final int position, final String sessionOid,
                                                             final boolean isScheduled) {
        // On this path the callback is not told and no reload is started here.
        if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
            // as from the session's page: a spot is reserved (or given up) with the server, after the login it needs
            SessionRequirements.handleSessionSchedulingRequest(eventOid, SyncObject.findFirstByOid(Session.class, sessionOid),
                    isScheduled, TrackedParameterContext.ACTION_CONTEXT_LIST);
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The selected event may have changed since the call; then nothing is edited and
                // nothing is reported.
                if (!TextUtils.equals(eventOid, Event.getSelectedEventOid())) {
                    return false;
                }
                if (isScheduled) {
                    Session session = SyncObject.findFirstByOid(Session.class, sessionOid);
                    // The schedule handler returns 0 on success; a session that is no longer
                    // stored counts as a failure.
                    return session != null && MyScheduleHandler.addToSchedule(session) == 0;
                }
                return MyScheduleHandler.removeFromSchedule("activities", sessionOid) == 0;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The callback is read only now, so calling clearUserAction before the task ends
                // keeps it from being told.
                if (success) {
                    MyScheduleNotificationUtils.sendSyncStatusChangedNotification();
                    if (userActionsCallback != null) {
                        userActionsCallback.onSuccess(isScheduled);
                    }
                    // Forced, because the arguments are unchanged and the reload must still query.
                    loadScheduleListData(selectedDate, scheduleFilter, queryString, true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only this action reaches onBroadcastReceived.
        intentFilter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        onContentChanged();
        // the rows shown follow the schedule
        if (loaded) {
            // Before a first load there is no day or filter to reload with, so only the content is
            // marked changed.
            loadScheduleListData(selectedDate, scheduleFilter, queryString, true);
        }
    }
}
