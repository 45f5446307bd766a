/*
 * Checks that the login prompt shown on a guide's first opening logs the user in. The test opens
 * the summit event's guide, taps the prompt's login button and signs in. It then expects that
 * user's token, and expects the prompt to be gone. The static helper lets other tests in this
 * package log in the same way.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.User;

import org.junit.Test;

public class GuideLoginTest extends GuideJobs {

    /**
     * Shares the event name with PrivateEventLoginTest, so both tests open the same event.
     */
    static final String SUMMIT = PrivateEventLoginTest.SUMMIT;

    @Test
    public void theGuidesWelcomePromptLogsTheUserInToTheEvent() throws Exception {
        openGuide(SUMMIT);

        logInFromThePrompt(guide, "Alice Moreau");

        assertEquals("tok-alice-5f2c9e", User.getInstance().getAccessToken());
        assertNull(guide.getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG));
    }

    /** Logs in through the login prompt that the event's guide shows on its first opening. */
    static void logInFromThePrompt(EventGuideController guide, String user) throws Exception {
        // If the prompt is not shown, the lookup returns null and the next line fails, so call
        // this only on a freshly opened guide.
        LoginPromptFragment prompt = (LoginPromptFragment) guide.getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG);
        prompt.getView().findViewById(R.id.login_button).performClick();
        SignInSteps.logInAs(guide, user);
    }
}
