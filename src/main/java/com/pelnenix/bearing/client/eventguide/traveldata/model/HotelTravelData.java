/*
 * Describes a hotel stay for the travel screens. The header shows the travel icon with the
 * check-in value, and the detail rows read the stored content under fixed keys through the
 * inherited TravelData helpers.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewHeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A hotel stay of the attendee: the hotel, its address, check-in and check-out dates, confirmation number
 */
public class HotelTravelData extends TravelData
{
    @Override
    public TravelDataViewHeaderItem getHeader()
    {
        return new TravelDataViewHeaderItem(R.drawable.ic_my_travel, getCalendarFromKey("check_in"));
    }

    @Override
    public List<Object> getViewItems()
    {
        List<Object> items = new ArrayList<>();
        addTravelDataViewItemTypeString(items, "name", R.string.travel_data_hotel);
        addTravelDataViewItemTypeString(items, "address", R.string.travel_data_address);
        // Check-in and check-out pass 0, where the flight's times pass 1. The order of these calls
        // is the order of the rows.
        addTravelDataViewItemTypeCalendar(items, "check_in", R.string.travel_data_check_in, 0);
        addTravelDataViewItemTypeCalendar(items, "check_out", R.string.travel_data_check_out, 0);
        addTravelDataViewItemTypeString(items, "confirmation_number", R.string.travel_data_confirmation_number);
        return items;
    }
}
