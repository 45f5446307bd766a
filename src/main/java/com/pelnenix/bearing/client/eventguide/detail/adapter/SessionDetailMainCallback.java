package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * Told which button of a session's detail main section was tapped (by its index)
 */
public interface SessionDetailMainCallback {
    void bottomButtonClicked(int index);
}
