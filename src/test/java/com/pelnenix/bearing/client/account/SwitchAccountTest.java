/*
 * Logs into a private event, turns on the login inactivity timeout and backdates the event's
 * last-active time. It then reopens the event through the opening activity and logs in as another
 * user. The login page must have been asked for an account switch, and the second user's access
 * token must replace the first.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.User;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SwitchAccountTest extends GuideJobs {

    @Test
    public void openingTheEventAfterTheInactivityLimitLetsTheUserChooseAnotherAccount() throws Exception {
        String summit = PrivateEventLoginTest.SUMMIT;
        openGuide(summit);
        GuideLoginTest.logInFromThePrompt(guide, "Alice Moreau");
        // The setting named login_inactivity_timeout is stored as the string "true"; it is what
        // the backdated timestamp below is measured against.
        AppSetting.saveSettingValueForName("true", "login_inactivity_timeout");
        // the app was last in front sixteen days ago, past the event's limit of fourteen
        PreferencesHelper.setInactivityTimestampForEvent(summit, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(16));

        // The opening activity, built with the event's oid and name, is the one that asks for the
        // login, so logInAs reads its started-for-result intent.
        Activity opening = start(EventOpeningActivity.buildEventOpeningIntent(app, summit, "Northwind Developer Summit 2031", null));
        AuthenticationController login = SignInSteps.logInAs(opening, "Bruno Keller");

        // choice=switch in the loaded URL shows that the login page was asked to let the user pick
        // another account.
        assertTrue(shadowOf(login.getWebView()).getLastLoadedUrl().contains("choice=switch"));
        assertEquals("tok-bruno-81d4a0", User.getInstance().getAccessToken());
    }
}
