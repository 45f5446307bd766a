/*
 * Opens a guide for an event and checks that its content area starts on the activity feed's tabs
 * fragment.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertTrue;

import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedTabsFragment;

import org.junit.Test;

public class GuideActivityFeedHomeTest extends GuideJobs {

    @Test
    public void anEventWhoseHomeIsTheActivityFeedOpensOnIt() throws Exception {
        openGuide("ev-2032-designweek");
        // The fragment is the failure message, so a miss names what was shown instead.
        assertTrue(String.valueOf(shown(guide)), shown(guide) instanceof ActivityFeedTabsFragment);
    }
}
