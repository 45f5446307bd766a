package com.pelnenix.bearing.client.eventguide.controller;

/**
 * A screen whose orientation lock follows the device: see {@link ScreenLocker}.
 */
public interface IScreenLockable {

    /**
     * Applies the orientation lock this device calls for.
     */
    void updateLockState();
}
