package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventdirectory.EventJobs;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DrawerLoginTest extends EventJobs {

    @Test
    public void loggingInFromTheDrawerAsksForTheDataCentreAndTheAppThenTalksToIt() throws Exception {
        // the EU data centre: the stand-in server too, under another name
        changeEnvironments(environments -> environments.put("eu",
                new JSONObject(environments.getJSONObject("us").toString().replace("localhost:", "127.0.0.1:"))));
        ActivityController<EventDirectoryController> controller = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        EventDirectoryController directory = controller.get();
        // Lets the directory's start-up work finish before the drawer is tapped.
        ProgramStart.settle();

        SignInSteps.tapAccountItem(directory, "Log In");
        SignInSteps.press(directory, "Europe");
        AuthenticationController login = SignInSteps.logInAs(directory, "Bruno Keller");

        assertEquals("eu", PreferencesHelper.getSelectedAppDataCenter());
        assertTrue(shadowOf(login.getWebView()).getLastLoadedUrl().startsWith("https://127.0.0.1:"));
        assertTrue(User.getInstance().isAuthenticatedAsAppUser());
        assertEquals("tok-bruno-81d4a0", User.getInstance().getAccessToken());
        // A newly built URI shows that the choice of data centre outlives the login page itself.
        assertTrue(new CompassUriBuilder(CompassUriBuilder.UrlType.V3_OAUTH_USER_FETCH_URL).toString().startsWith("https://127.0.0.1:"));

        // back in the directory, its drawer offers to log out
        controller.pause().resume();
        // The pause and resume above return the directory to the front, after which its drawer
        // item reads "Log Out" instead of "Log In".
        SignInSteps.tapAccountItem(directory, "Log Out");
        // The logout finishes in the background; waitFor idles the main looper every 20 ms for up
        // to 60 s until the helper reports no authentication.
        waitFor("the logout", () -> !AuthenticationHelper.isAuthenticated());
        assertFalse(User.getInstance().isAuthenticatedAsAppUser());
    }
}
