package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * Told which bottom button of a detail page's main section was tapped (by its index)
 */
public interface BasicDetailMainCallback {
    void bottomButtonClicked(int index);
}
