/*
 * Checks in to a session from its detail page menu and checks both sides. The server's check-ins
 * for the user must gain the session's activity_oid, and the menu item must change from Check in
 * to a disabled Checked in.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.junit.Test;

public class SessionCheckinTest extends FeedJobs {

    @Test
    public void aCheckInToASessionReachesTheServerAndShows() throws Exception {
        openGuideSignedIn(ALICE);
        Activity session = open("nx://detail?tableName=activities&oid=ac23-sync");
        assertEquals("Check in", shadowOf(session).getOptionsMenu().findItem(R.id.action_checkin).getTitle().toString());

        shadowOf(session).clickMenuItem(R.id.action_checkin);
        // The match is on the serialized JSON text, so the key and value must appear exactly in
        // that form.
        waitFor("the check-in on the server", () -> checkins().contains("\"activity_oid\":\"ac23-sync\""));
        ProgramStart.settle();
        MenuItem checkedIn = shadowOf(session).getOptionsMenu().findItem(R.id.action_checkin);
        assertEquals("Checked in", checkedIn.getTitle().toString());
        assertFalse(checkedIn.isEnabled());
    }

    /**
     * Wraps any request failure in AssertionError so it can be called from a wait's condition.
     */
    private static String checkins() {
        try {
            return get("/client/v3/user/events/" + PUBLIC_EVENT + "/checkins", ALICE).getJSONArray("checkins").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
