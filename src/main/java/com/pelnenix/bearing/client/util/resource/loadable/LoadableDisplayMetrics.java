package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * Sizes at which loadable images are drawn.
 */
public final class LoadableDisplayMetrics {

    /**
     * Side of a launch icon in dp, on phones and on tablets.
     */
    private static final int PHONE_ICON_DP = 48;
    private static final int TABLET_ICON_DP = 72;

    private LoadableDisplayMetrics() {
    }

    /**
     * @param isTablet   whether the device is a tablet
     * @param densityDpi the dpi of the display bucket
     * @return the side of a launch icon in pixels
     */
    public static int iconDimension(boolean isTablet, int densityDpi) {
        int dp = isTablet ? TABLET_ICON_DP : PHONE_ICON_DP;
        return Math.round(dp * densityDpi / 160f);
    }
}
