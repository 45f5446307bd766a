/*
 * Logs into a private event's guide from its prompt, then logs out. Afterwards the user must be
 * authenticated neither in that event nor at all, and the guide must start a home link that the
 * manifest resolves to EventGuideController.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.User;

import org.junit.Test;

public class LogoutTest extends GuideJobs {

    @Test
    public void loggingOutOfTheEventForgetsTheUserAndGoesBackToTheGuidesHome() throws Exception {
        openGuide(PrivateEventLoginTest.SUMMIT);
        GuideLoginTest.logInFromThePrompt(guide, "Alice Moreau");
        assertTrue(User.getInstance().isAuthenticatedInEvent(PrivateEventLoginTest.SUMMIT));

        // Drains every activity the guide started before the logout, so the only one still queued
        // afterwards is the one the logout starts.
        while (shadowOf(guide).getNextStartedActivity() != null) {
            // what the guide started before
        }
        guide.logOut();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still read it once the wait ends.
        waitFor("the logout", () -> shadowOf(guide).peekNextStartedActivity() != null);

        assertFalse(User.getInstance().isAuthenticatedInEvent(PrivateEventLoginTest.SUMMIT));
        assertFalse(AuthenticationHelper.isAuthenticated());
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals("home", home.getData().getHost());
        assertEquals(EventGuideController.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }
}
