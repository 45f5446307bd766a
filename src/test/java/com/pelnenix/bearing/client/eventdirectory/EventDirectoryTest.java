/*
 * Checks the first launch from the launcher against a local test server: start-up work is pending
 * at first, the directory schedules exactly one job, and running that job stores the app database
 * version and clears the pending state. It then reads the directory's visible text for the
 * expected titles, and searches to see the list narrow.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.core.app.HostJobScheduler;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.StandIn;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.startup.StartupService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The start and the event directory, from the launcher: the first-run set-up (StartupService) and the list of
 * events that the stand-in server serves, then a search typed in the directory's search view.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDirectoryTest {

    /**
     * Shared by the whole class; set in startServer before any test and stopped in stopServer
     * after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theFirstRunSetsUpTheAppThenTheDirectoryListsTheEventsNotOverAndSearchesThem() throws Exception {
        // Precondition: a fresh install still needs the start-up task, so the later false proves
        // the job did it.
        assertTrue(StartupService.startupTaskNeeded());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        EventDirectoryController activity = Robolectric.buildActivity(EventDirectoryController.class, launcher).setup().get();
        // the directory asked for the first-run set-up; the system runs the job
        assertEquals(1, HostJobScheduler.runPendingJobs(RuntimeEnvironment.getApplication()));
        // Called after the job has run so that the checks below read state the job left.
        ProgramStart.settle();

        // The version the set-up job stores; EventJobs writes the same 1188 by hand to skip this
        // job.
        assertEquals(1188, PreferencesHelper.getAppDbVersion());
        assertFalse(StartupService.startupTaskNeeded());
        // Passing the screen text as each assertion's message prints what was shown when a title
        // check fails.
        String screen = ProgramStart.screen(activity);
        assertTrue(screen, screen.contains("Harbour Museum: The Collection"));
        assertTrue(screen, screen.contains("Northwind Developer Summit 2031"));
        assertFalse(screen, screen.contains("Northwind Developer Summit 2023"));

        // The museum title matches the query and stays, while the summit title no longer shows.
        ProgramStart.search(activity, "museum");

        screen = ProgramStart.screen(activity);
        assertTrue(screen, screen.contains("Harbour Museum: The Collection"));
        assertFalse(screen, screen.contains("Northwind Developer Summit 2031"));
    }
}
