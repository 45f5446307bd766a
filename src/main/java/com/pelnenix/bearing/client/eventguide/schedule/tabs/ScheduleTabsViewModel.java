/*
 * Builds the ordered list of schedule tabs for an event from its feature flags and keeps it for
 * index and id lookups. The constructor calls refreshTabs once and dereferences event there, so
 * event must not be null.
 */
package com.pelnenix.bearing.client.eventguide.schedule.tabs;

import com.pelnenix.bearing.client.eventguide.schedule.InvitationsTab;
import com.pelnenix.bearing.client.eventguide.schedule.MyScheduleTab;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleListTab;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleTab;
import com.pelnenix.bearing.client.model.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleTabsViewModel {
    private List<ScheduleTab> tabs = new ArrayList<>();

    protected Event event;

    public ScheduleTabsViewModel(Event event) {
        this.event = event;
        refreshTabs();
    }

    public List<ScheduleTab> getTabs() {
        return tabs;
    }

    /**
     * A new list is built and swapped in whole, so a list obtained earlier from getTabs is left
     * unchanged. Example: with the schedule not hidden, My Schedule on and an appointment mode
     * other than "none", the order is list, My Schedule, invitations; it is the reverse when
     * Event.isNAXEventSelected() is true.
     */
    public void refreshTabs() {
        List<ScheduleTab> tabs = new ArrayList<>();

        if (!event.featureEnabled(Event.Feature.HIDE_EVENT_SCHEDULE)) {
            tabs.add(new ScheduleListTab());
        }

        if (event.isMyScheduleEnabled()) {
            tabs.add(new MyScheduleTab(event));
        }

        if (event.isMyScheduleEnabled() && !"none".equals(event.getAppointmentMode())) {
            tabs.add(new InvitationsTab(event));
        }

        if(Event.isNAXEventSelected()){
            Collections.reverse(tabs);
        }

        this.tabs = tabs;
    }

    public ScheduleTab getTab(int index) {
        ScheduleTab target = null;
        // Out-of-range indexes, including negatives, give null.
        if (index >= 0 && index < tabs.size()) {
            target = tabs.get(index);
        }
        return target;
    }

    public int getTabIndex(int tabId) {
        // Returns -2 when no tab has tabId; otherwise the first match wins.
        int index = -2;

        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabId() == tabId) {
                index = i;
                break;
            }

        }
        return index;
    }

    public int getTabsCount() {
        return tabs.size();
    }
}
