/*
 * Hands the login screen a redirect that carries a code the sign-in service does not accept. The
 * screen must finish with RESULT_CANCELED and leave nobody authenticated.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.eventdirectory.EventJobs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RefusedLoginTest extends EventJobs {

    @Test
    public void aRedirectWithACodeTheSignInServiceDoesNotKnowLogsNobodyIn() throws Exception {
        // the browser hands the app a redirect; the system finds the screen through the manifest
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("nx://authentication?response_type=code&code=not-a-code"));
        // Resolving the view intent shows that the manifest routes this scheme and host to
        // AuthenticationController, as the system would when the browser redirects.
        assertEquals(AuthenticationController.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);

        AuthenticationController login = Robolectric.buildActivity(AuthenticationController.class, redirect).setup().get();
        // The service's answer arrives asynchronously, so the test waits until the screen finishes
        // before it reads the result code.
        waitFor("the sign-in service's answer", login::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(AuthenticationHelper.isAuthenticated());
    }
}
