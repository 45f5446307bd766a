/*
 * Opens the guide of one event and checks that its home screen is a GuideFragment, putting the
 * shown fragment in the failure message when it is not.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertTrue;

import com.pelnenix.bearing.client.eventguide.guide.view.GuideFragment;

import org.junit.Test;

public class GuideNaxHomeTest extends GuideJobs {

    @Test
    public void aNewAttendeeExperienceEventOpensOnItsCards() throws Exception {
        openGuide("ev-2031-nwsummit");
        assertTrue(String.valueOf(shown(guide)), shown(guide) instanceof GuideFragment);
    }
}
