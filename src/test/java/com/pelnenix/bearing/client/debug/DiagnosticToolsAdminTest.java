package com.pelnenix.bearing.client.debug;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.account.SignInSteps;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.eventguide.GuideJobs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The diagnostics' admin gate, in a process of its own (the tools' flag screen keeps its overrides in the process). */
public class DiagnosticToolsAdminTest extends GuideJobs {

    @Test
    public void inProductionAnAppAdminGetsTheTools() throws Exception {
        ActivityController<EventDirectoryController> controller = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        EventDirectoryController directory = controller.get();
        ProgramStart.settle();
        SignInSteps.tapAccountItem(directory, "Log In");
        SignInSteps.press(directory, "United States");
        SignInSteps.logInAs(directory, "Dana Okafor");
        // back in front, the directory fetches the user's profile
        controller.pause().stop().start().resume();
        waitFor("the admin's profile", () -> User.getInstance().isAdminAtAppLevel());
        openGuide(MUSEUM);
        DiagnosticToolsTest.asInProduction(app);
        guide.showDiagnosticTool();
        assertNotNull(DiagnosticToolsTest.position((ListView) shown(startNext(guide)).getView(), "Query database"));
    }
}
