/*
 * Opens the profile settings from a private event's guide and checks three things: the started
 * activity is MyAccountController, its page, fetched through WebEngine, names the event, and
 * tapping Done finishes it.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.global.controller.MyAccountController;

import org.junit.Test;

public class ProfilePageTest extends GuideJobs {

    @Test
    public void theProfilePageOpensFromTheGuideAndClosesOnItsDoneCallback() throws Exception {
        openGuide(PrivateEventLoginTest.SUMMIT);

        guide.showProfileSettings();
        Activity profile = startNext(guide);

        assertTrue(profile instanceof MyAccountController);
        WebEngine web = new WebEngine(((MyAccountController) profile).getWebView());
        assertTrue(web.load().contains("Your profile for Northwind Developer Summit 2031"));
        // A null result means the app's WebViewClient took the Done navigation, either on the link
        // or on a redirect, instead of a page being loaded.
        assertNull(web.tap("Done"));
        assertTrue(profile.isFinishing());
    }
}
