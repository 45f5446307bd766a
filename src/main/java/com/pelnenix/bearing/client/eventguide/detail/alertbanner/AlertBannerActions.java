package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

/**
 * A banner of a detail page calling the user to an action: whether to show it now, and dismissing it for good
 */
public interface AlertBannerActions {

    boolean shouldDisplay();

    void dismiss();
}
