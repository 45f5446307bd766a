/*
 * Checks that when the server's version check for the app says releases are supported only from
 * 2.0, bringing the app back to the foreground sets the unsupported flag and starts the version
 * checker dialog activity, and the flag is still set once the dialog has been started.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.EventJobs;
import com.pelnenix.bearing.client.eventguide.dialog.AppVersionCheckerDialogActivity;

import org.junit.Test;

public class VersionCheckTest extends EventJobs {

    @Test
    public void anUnsupportedReleaseShowsItsDialogAndStaysFlagged() throws Exception {
        server.changeVersionCheck("northwind-android", "supported_from", "2.0");

        // the app comes to the front again
        new ApplicationDelegate.CCProcessLifecycleObserver().onAppEnterForeground();
        // The test waits for the flag before it looks for a started activity, and it repeats the
        // check until the flag is set.
        waitFor("the unsupported answer", ApplicationDelegate::isAppUnsupported);

        // Robolectric's getNextStartedActivity takes the oldest started intent that has not been
        // read yet, so the dialog must be the first activity started.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(AppVersionCheckerDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(ApplicationDelegate.isAppUnsupported());
    }
}
