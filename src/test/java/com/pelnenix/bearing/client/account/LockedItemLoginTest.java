package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.User;

import org.junit.Test;

public class LockedItemLoginTest extends GuideJobs {

    @Test
    public void aLockedLaunchItemAsksToLogInAndOpensOnceLoggedIn() throws Exception {
        openGuide(PrivateEventLoginTest.SUMMIT);

        // the launch area's "My schedule" item, which needs a login
        LaunchItem mySchedule = LaunchItem.findFirstByField(LaunchItem.class, "url", "nx://mySchedule");
        guide.navigateToLaunchItem(mySchedule.getUrl(), mySchedule);
        ProgramStart.settle();
        SignInSteps.press(guide, "Log In");
        AuthenticationController login = SignInSteps.logInAs(guide, "Alice Moreau");

        assertEquals("tok-alice-5f2c9e", User.getInstance().getAccessToken());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("activities", next.getData().getHost());
    }
}
