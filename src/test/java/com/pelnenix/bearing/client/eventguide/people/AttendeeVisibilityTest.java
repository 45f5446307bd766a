/*
 * Hides Alice from the attendee list through the options menu, then shows her again. Each step is
 * checked on the server, through Bruno's has_hidden flag and Alice's own profile, and on the
 * device, through the list. toggleVisibility asserts the menu item's current title before
 * selecting it and confirms the dialog that shows that same text.
 */
package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.Window;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.json.JSONObject;
import org.junit.Test;

public class AttendeeVisibilityTest extends PeopleJobs {

    @Test
    public void hidingAndShowingMeChangesMyVisibilityOnTheServer() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        Activity attendees = open("nx://attendees");

        toggleVisibility(attendees, R.string.attendees_list_hide_my_profile);
        waitFor("me off the list", () -> !listed(attendees).contains("Alice Moreau"));
        // Seen from Bruno's account, the directory now reports a hidden attendee.
        assertTrue(call("GET", "/attendee_directory/" + PUBLIC_EVENT + "/has_hidden", BRUNO, null).contains("true"));
        assertFalse(visibleOnServer());

        toggleVisibility(attendees, R.string.attendees_list_hidden_profile_banner_button);
        assertTrue(visibleOnServer());
        waitFor("me back on the list", () -> listed(attendees).contains("Alice Moreau"));
    }

    /**
     * The title tells which state the menu item is in: the hide title while Alice is visible, the
     * banner button's title while she is hidden.
     */
    private void toggleVisibility(Activity attendees, int title) throws Exception {
        MenuItem item = optionsMenu(attendees).findItem(R.id.attendee_visibility);
        assertEquals(attendees.getString(title), item.getTitle().toString());
        attendees.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        // The confirmation dialog is found by the same text as the expected menu title, and its
        // positive button is tapped.
        tapDialog(attendees.getString(title), android.R.id.button1);
    }

    private boolean visibleOnServer() throws Exception {
        // Alice counts as visible when the event's oid appears anywhere in the string form of her
        // profile's visible_on_attendee_list_event_oids array.
        return new JSONObject(call("GET", "/oauth/user.json", ALICE, null)).getJSONObject("extra")
                .getJSONArray("visible_on_attendee_list_event_oids").toString().contains(PUBLIC_EVENT);
    }
}
