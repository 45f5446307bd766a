package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Orientation locking of the screens: phones are held in portrait, tablets turn freely.
 * While a long task runs (a logout, a progress dialog) the rotation can be frozen in the current
 * orientation so that the activity is not recreated under it.
 */
public class ScreenLocker {

    private ScreenLocker() {
    }

    /**
     * Locks phones to portrait and leaves tablets free to rotate.
     */
    public static void updateLockState(Activity activity) {
        if (activity == null) {
            return;
        }
        if (ApplicationDelegate.isTablet()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Freezes the screen in its current orientation.
     */
    public static void disableScreenRotation(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Ends a freeze and returns to the device's usual lock.
     */
    public static void enableScreenRotation(Activity activity) {
        updateLockState(activity);
    }
}
