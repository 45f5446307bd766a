package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

/**
 * Told when the user taps an alert banner or dismisses it
 */
public interface AlertBannerCallback {

    void onBannerClick();

    void onDismiss();
}
