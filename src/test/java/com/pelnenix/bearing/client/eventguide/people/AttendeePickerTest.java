/*
 * Picks nine attendees by name in the inbox's attendee picker. It expects the max-recipients toast
 * after the ninth and checks that a tenth pick adds no chip to the attendees field.
 */
package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AttendeePickerTest extends PeopleJobs {

    @Test
    public void thePickerTakesAtMostNineAttendees() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        Activity inbox = composeInInbox();
        Activity picker = startKept(inbox).get();

        for (String name : new String[] {"Bruno", "Chloe", "Dmitri", "Esther", "Farid", "Greta", "Hugo", "Ines", "Jonas"}) {
            pick(picker, name);
        }
        // The toast appears once the ninth is picked, when the limit is reached.
        assertEquals(picker.getString(R.string.attendee_picker_max_recipients_message), ShadowToast.getTextOfLatestToast());
        ViewGroup chips = picker.findViewById(R.id.attendees_field);
        // The count after nine picks is the baseline, so the check does not depend on how many
        // views one chip takes.
        int picked = chips.getChildCount();
        pick(picker, "Kasia");
        assertEquals("a tenth attendee is refused", picked, chips.getChildCount());
    }
}
