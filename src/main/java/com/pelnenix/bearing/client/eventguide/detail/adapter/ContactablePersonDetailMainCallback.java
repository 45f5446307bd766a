package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * Told which button of an attendee's detail main section was tapped
 */
public interface ContactablePersonDetailMainCallback {
    void bottomButtonClicked(int buttonId);
}
