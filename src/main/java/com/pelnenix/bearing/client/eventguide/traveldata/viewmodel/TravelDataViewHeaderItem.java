package com.pelnenix.bearing.client.eventguide.traveldata.viewmodel;

import java.util.Calendar;

/**
 * The header of a travel data entry: the icon of its kind and its date
 */
public class TravelDataViewHeaderItem {

    private final int icon;
    private final Calendar date;

    public TravelDataViewHeaderItem(int icon, Calendar date) {
        this.icon = icon;
        this.date = date;
    }

    public int getIcon() {
        return icon;
    }

    public Calendar getDate() {
        return date;
    }
}
