/*
 * Describes a flight for the travel screens. Its header shows the travel icon with the departure
 * time. Its field rows read the stored content under fixed keys through helpers inherited from
 * TravelData.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewHeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A flight of the attendee: airline, flight number, departure and arrival, confirmation number
 */
public class FlightTravelData extends TravelData
{
    @Override
    public TravelDataViewHeaderItem getHeader()
    {
        return new TravelDataViewHeaderItem(R.drawable.ic_my_travel, getCalendarFromKey("departure_time"));
    }

    @Override
    public List<Object> getViewItems()
    {
        // Rows are appended in display order, so reordering these calls reorders the detail
        // screen. Both time fields pass 1 where the hotel's date fields pass 0.
        List<Object> items = new ArrayList<>();
        addTravelDataViewItemTypeString(items, "airline", R.string.travel_data_airline);
        addTravelDataViewItemTypeString(items, "flight_number", R.string.travel_data_flight_number);
        addTravelDataViewItemTypeString(items, "departure_airport", R.string.travel_data_departure);
        addTravelDataViewItemTypeCalendar(items, "departure_time", R.string.travel_data_departure_time, 1);
        addTravelDataViewItemTypeString(items, "arrival_airport", R.string.travel_data_arrival);
        addTravelDataViewItemTypeCalendar(items, "arrival_time", R.string.travel_data_arrival_time, 1);
        addTravelDataViewItemTypeString(items, "confirmation_number", R.string.travel_data_confirmation_number);
        return items;
    }
}
