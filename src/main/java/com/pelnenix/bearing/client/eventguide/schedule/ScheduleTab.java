package com.pelnenix.bearing.client.eventguide.schedule;

/**
 * A tab of the schedule screen: its id, title, the nx url it shows, and whether it offers the add button
 */
public abstract class ScheduleTab {

    final int tabId;
    private final int titleId;
    private final String nxUrl;

    protected ScheduleTab(int tabId, int titleId, String nxUrl) {
        this.tabId = tabId;
        this.titleId = titleId;
        this.nxUrl = nxUrl;
    }

    public int getTabId() {
        return tabId;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getNxUrl() {
        return nxUrl;
    }

    /**
     * @return whether the tab shows the button that adds an appointment
     */
    public boolean isAddButtonSupported() {
        return false;
    }
}
