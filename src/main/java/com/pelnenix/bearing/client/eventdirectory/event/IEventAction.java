package com.pelnenix.bearing.client.eventdirectory.event;

import com.pelnenix.bearing.client.model.LightWeightEvent;

/**
 * What a row of the event list can do with its event.
 */
public interface IEventAction {

    /**
     * Opens the event, downloading it first if it is not on the device yet.
     */
    void openEvent(LightWeightEvent event, boolean isDownloaded);

    /**
     * Asks to remove the downloaded event from the device.
     */
    void deleteEvent(LightWeightEvent event);
}
