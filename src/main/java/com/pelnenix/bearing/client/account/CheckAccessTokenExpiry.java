package com.pelnenix.bearing.client.account;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;

/**
 * Checks with the server whether the signed-in user's access token is still accepted.
 * <p/>
 * The check is an authenticated fetch of the user: when the server refuses the token (401) the http
 * layer broadcasts com.pelnenix.userUnauthorized, upon which the user is signed out.
 */
public class CheckAccessTokenExpiry {

    private CheckAccessTokenExpiry() {
    }

    /**
     * Runs the check in the background when access tokens may expire, a user is signed in and the
     * device is online; does nothing otherwise.
     */
    public static void checkWhileOnline() {
        if (!ApplicationSettings.isFeatureEnabled("access_token_expiration")
                || !AuthenticationHelper.isAuthenticated()
                || !NetworkAvailabilityCheck.isOnline()) {
            return;
        }
        new Thread(() -> User.getInstance().updateSynchronously(), "CheckAccessTokenExpiry").start();
    }
}
