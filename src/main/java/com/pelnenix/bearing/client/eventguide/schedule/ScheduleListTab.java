package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.R;

/**
 * The tab of the event's schedule
 */
public class ScheduleListTab extends ScheduleTab {

    public ScheduleListTab() {
        super(R.id.schedule_tab, R.string.schedule_schedule_tab_title, "nx://activities");
    }
}
