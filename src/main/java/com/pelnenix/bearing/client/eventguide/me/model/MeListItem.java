package com.pelnenix.bearing.client.eventguide.me.model;

/**
 * An item of the Me list: its title, icon and nx url, and, for a badged item, its badge count
 */
public class MeListItem {

    private final String title;
    private final int icon;
    private final String nxUrl;
    private final boolean isBadged;
    private int badgeCount;

    public MeListItem(String title, int icon, String nxUrl, boolean isBadged) {
        this.title = title;
        this.icon = icon;
        this.nxUrl = nxUrl;
        this.isBadged = isBadged;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getNxUrl() {
        return nxUrl;
    }

    public boolean isBadged() {
        return isBadged;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
