package com.pelnenix.bearing.client.eventguide.schedule;

import android.net.Uri;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * The user's schedule, a day at a time
 */
public class MyScheduleListFragment extends MultiDaysScheduleListFragment {

    @Override
    protected Uri getSpinnerContentUri(Event event) {
        return EventContentProvider.buildMyScheduleDatesUri(event);
    }

    @Override
    protected Uri getSpinnerObservedContentChangeUri(Event event) {
        return EventContentProvider.buildListUri(event, "my-schedule").build();
    }

    @Override
    protected Uri getObservedUri() {
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "my-schedule").build();
    }

    @Override
    protected String getAnalyticsTitle() {
        return getString(R.string.side_nav_my_items_my_schedule);
    }
}
