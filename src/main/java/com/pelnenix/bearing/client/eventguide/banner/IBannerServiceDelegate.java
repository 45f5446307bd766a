package com.pelnenix.bearing.client.eventguide.banner;

/**
 * Notified by {@link BannerService} whenever the banner to show changes.
 */
public interface IBannerServiceDelegate
{
    /**
     * The rotation moved on: the view should show {@link BannerService#getNextBanner()}.
     */
    void bannerTimerFired();
}
