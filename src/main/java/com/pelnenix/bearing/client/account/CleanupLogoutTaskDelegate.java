package com.pelnenix.bearing.client.account;

/**
 * Is told when the local clean-up after a logout has finished.
 */
public interface CleanupLogoutTaskDelegate {

    /**
     * Takes no arguments, so neither a result nor a failure is reported through it.
     */
    void cleanupFinished();
}
