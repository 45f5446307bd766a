/*
 * Opens the public event's guide with no user logged in and taps a locked item, expecting a login
 * alert dialog and no started screen.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;

import org.junit.Test;

public class GuideLockedItemTest extends GuideJobs {

    @Test
    public void aLockedLaunchItemAsksALoggedOutUserToLogInAndOpensNothing() throws Exception {
        openGuide(PUBLIC_EVENT);

        tap(guide.getWindow().getDecorView(), "My contacts");

        // The fragment list is joined into the description once, before polling, so a timeout
        // shows what was present then.
        waitFor("the login prompt " + guide.getSupportFragmentManager().getFragments(), () -> guide
                .getSupportFragmentManager().getFragments().stream().anyMatch(fragment -> fragment instanceof AlertDialogFragment));
        // Locked items only prompt: no intent is queued on the guide.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
