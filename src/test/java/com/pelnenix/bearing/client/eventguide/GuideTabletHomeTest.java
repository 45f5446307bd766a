/*
 * Runs with the sw600dp resource qualifier, so resources resolve as on a tablet, and checks that
 * the museum's guide opens on the tablet splash fragment.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertTrue;

import com.pelnenix.bearing.client.eventguide.controller.TabletSplashFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class GuideTabletHomeTest extends GuideJobs {

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletOpensOnTheSplash() throws Exception {
        openGuide(MUSEUM);
        assertTrue(String.valueOf(shown(guide)), shown(guide) instanceof TabletSplashFragment);
    }
}
