package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedTabsFragment;
import com.pelnenix.bearing.client.eventguide.controller.FragmentController;

import org.junit.Test;

public class GuideNavigationTest extends GuideJobs {

    @Test
    public void aLaunchItemOpensTheScreenThatUrlMapNamesForItsHost() throws Exception {
        openGuide(MUSEUM);

        Activity feed = open("nx://eventCompass");

        assertTrue(feed instanceof FragmentController);
        assertEquals(ActivityFeedTabsFragment.class, ((FragmentController) feed).getSupportFragmentManager()
                .findFragmentById(R.id.container).getClass());
    }
}
