/*
 * Checks that tapping a launch item that needs a login, in a guide opened on a public event, asks
 * the user to log in through a dialog and the sign-in page, then leaves the user authenticated in
 * that event with the contacts screen started.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.model.User;

import org.junit.Test;

public class LockedItemLoginTest extends GuideJobs {

    @Test
    public void aLockedLaunchItemAsksToLogInAndOpensOnceLoggedIn() throws Exception {
        openGuide(PUBLIC_EVENT);

        tap(guide.getWindow().getDecorView(), "My contacts");
        SignInSteps.press(guide, "Log In");
        AuthenticationController login = SignInSteps.logInAs(guide, "Alice Moreau");

        assertTrue(User.getInstance().isAuthenticatedInEvent(PUBLIC_EVENT));
        // The login screen starts the item that asked for it, so the contacts link is read from
        // the login screen's next started activity rather than the guide's.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("contacts", next.getData().getHost());
    }
}
