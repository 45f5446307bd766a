package com.pelnenix.bearing.client.eventguide.traveldata.model;

/**
 * A kind of travel data of the attendee (see {@link TravelData}, which reads it from its JSON content)
 */
public interface ITravelData {
}
