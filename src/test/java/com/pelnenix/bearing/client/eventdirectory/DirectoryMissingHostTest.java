/*
 * Removes the "accounts" host from the "us" environment, starts the directory from the launcher,
 * and checks that it still lists an event served by the test server.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DirectoryMissingHostTest extends EventJobs {

    @Test
    public void anEnvironmentWithoutItsAccountsHostStillListsTheDirectory() throws Exception {
        // the data centre's environment names no accounts host; the directory's host comes after it
        changeEnvironments(environments -> environments.getJSONObject("us").remove("accounts"));

        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ProgramStart.settle();
        String screen = ProgramStart.screen(directory);
        // The whole screen text is the failure message, so a failed run shows what the directory
        // listed instead.
        assertTrue(screen, screen.contains("Northwind Developer Summit 2031"));
    }
}
