/*
 * Gives the day-by-day list it inherits the event-wide schedule's spinner sources: days come from
 * "schedule_dates", and the spinner reloads when "activity-tracks" changes.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * The event's schedule, a day at a time
 */
public class ScheduleListFragment extends MultiDaysScheduleListFragment {

    @Override
    protected Uri getSpinnerContentUri(Event event) {
        return EventContentProvider.buildListUri(event, "schedule_dates").build();
    }

    @Override
    protected Uri getSpinnerObservedContentChangeUri(Event event) {
        return EventContentProvider.buildListUri(event, "activity-tracks").build();
    }
}
