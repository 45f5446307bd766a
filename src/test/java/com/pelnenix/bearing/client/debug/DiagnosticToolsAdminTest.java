/*
 * Drives the diagnostic tools as an app-level admin. The test signs in from the directory drawer,
 * waits for the admin flag, leaves a crash report and opens the tools from a guide. It then
 * exercises the crash report, full sync, screenshot toggling and crash items. Finally it switches
 * the environment to production and checks that the admin still gets the database tool.
 * DiagnosticToolsTest supplies the click and position list helpers and asInProduction.
 */
package com.pelnenix.bearing.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.account.SignInSteps;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The diagnostics' admin gate, in a process of its own (the tools' flag screen keeps its overrides in the process). */
public class DiagnosticToolsAdminTest extends GuideJobs {

    @Test
    public void anAppAdminGetsTheToolsAndTheyDoWhatTheyName() throws Exception {
        ActivityController<EventDirectoryController> controller = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        EventDirectoryController directory = controller.get();
        ProgramStart.settle();
        SignInSteps.tapAccountItem(directory, "Log In");
        SignInSteps.press(directory, "United States");
        SignInSteps.logInAs(directory, "Dana Okafor");
        // back in front, the directory fetches the user's profile
        controller.pause().stop().start().resume();
        // Polls until the profile marks the user as an app-level admin, so the tools are not
        // opened before the admin flag is in place.
        waitFor("the admin's profile", () -> User.getInstance().isAdminAtAppLevel());
        // a crash before the tools were ever opened leaves its report
        Thread crashing = new Thread(() -> { throw new IllegalStateException("crashed before the tools"); });
        // join returns only once the thread has died, by which time its uncaught exception has
        // been passed to the process's handler and the report exists.
        crashing.start();
        crashing.join();
        openGuide(MUSEUM);
        // this build's environment (development): the tools without a screen do what they name
        guide.showDiagnosticTool();
        ListView list = (ListView) shown(startNext(guide)).getView();
        // The report left by the earlier crash is offered at once.
        assertNotNull(DiagnosticToolsTest.position(list, "Send crash report"));
        Path database = Paths.get(DatabaseHelper.getEventDBFullPathForOid(MUSEUM));
        // fileKey identifies the file on disk, for example its inode on Unix. A different key
        // after the sync therefore shows that the database was replaced by a new file rather than
        // rewritten in place.
        Object downloaded = Files.readAttributes(database, BasicFileAttributes.class).fileKey();
        DiagnosticToolsTest.click(list, "Force full sync");
        // The item is disabled as soon as it is clicked, while the sync is still running.
        assertFalse(list.getAdapter().isEnabled(DiagnosticToolsTest.position(list, "Force full sync")));
        waitFor("the big sync", () -> !SynchronizationClient.getInstance().isBigSyncing());
        assertNotEquals(downloaded, Files.readAttributes(database, BasicFileAttributes.class).fileKey());
        DiagnosticToolsTest.click(list, "Disable screenshots");
        // Once clicked, the item's title changes to the opposite action.
        assertNotNull(DiagnosticToolsTest.position(list, "Enable screenshots"));
        // the secure screens follow the setting
        assertTrue(ProgramStart.secure(open("nx://contacts")));
        DiagnosticToolsTest.click(list, "Enable screenshots");
        assertFalse(ProgramStart.secure(open("nx://contacts")));
        // Clicking the crash item throws straight out of the click on the test thread. The
        // exception is kept so it can be handed on below and its message matched in the report.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> DiagnosticToolsTest.click(list, "Crash the app"));
        // the system hands the crash to the process's handler
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        guide.showDiagnosticTool();
        Activity tools = startNext(guide);
        ListView again = (ListView) shown(tools).getView();
        // Sending the report starts a chooser that wraps an ACTION_SEND intent whose text holds
        // the crash message.
        DiagnosticToolsTest.click(again, "Send crash report");
        Intent chooser = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(crash.getMessage()));
        // After the report is sent, the list shows that none is left.
        assertNotNull(DiagnosticToolsTest.position(again, "No crash report available"));

        // From here the environment resource reads production. An admin still sees Query database,
        // which DiagnosticToolsTest shows is withheld from a user who is no admin.
        DiagnosticToolsTest.asInProduction(app);
        guide.showDiagnosticTool();
        assertNotNull(DiagnosticToolsTest.position((ListView) shown(startNext(guide)).getView(), "Query database"));
    }
}
