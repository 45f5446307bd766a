package com.pelnenix.bearing.client.eventguide.traveldata.model;

import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewHeaderItem;

import java.util.List;

/**
 * A kind of travel data of the attendee (see {@link TravelData}, which reads it from its JSON content)
 */
public interface ITravelData {

    /**
     * @return the header of the document: its kind's icon and its date
     */
    TravelDataViewHeaderItem getHeader();

    /**
     * @return the rows of the document's fields (TravelDataViewItem), in the order they are shown
     */
    List<Object> getViewItems();
}
