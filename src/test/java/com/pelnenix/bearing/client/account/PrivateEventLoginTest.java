/*
 * Launches the event directory as the launcher would, taps an event that needs a secure login,
 * presses the prompt's login button and signs in. The user must then be authenticated in that
 * event, and the event must open in its guide with its oid passed as the eventOid extra.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.EventJobs;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrivateEventLoginTest extends EventJobs {

    /**
     * Oid of the private event; LogoutTest, ProfilePageTest and SwitchAccountTest reuse it through
     * this package-private constant.
     */
    static final String SUMMIT = "ev-2031-nwsummit";

    @Test
    public void tappingAnEventThatNeedsALoginAsksForItThenDownloadsAndOpensTheEvent() throws Exception {
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ProgramStart.settle();
        ProgramStart.tap(directory, "Northwind Developer Summit 2031");

        SecureLoginPromptFragment prompt = (SecureLoginPromptFragment)
                directory.getSupportFragmentManager().findFragmentByTag(SecureLoginPromptFragment.TAG);
        // The prompt is found by its tag in the directory's fragment manager. Clicking its button
        // makes the directory start the login screen for a result, which logInAs picks up from the
        // directory.
        prompt.getView().findViewById(R.id.secure_login_button).performClick();
        SignInSteps.logInAs(directory, "Alice Moreau");

        assertTrue(User.getInstance().isAuthenticatedInEvent(SUMMIT));
        // the download that waited on the login goes on, then the event opens
        Intent guide = openTappedEvent(directory);
        assertEquals("eventGuide", guide.getData().getHost());
        assertEquals(SUMMIT, guide.getStringExtra("eventOid"));
    }
}
