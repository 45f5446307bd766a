/*
 * Bruno shares his contact with Alice on the server, and the contacts are synced down. Alice
 * accepts the request on the pending-contacts screen. The test checks that the share shows as
 * accepted in Bruno's server list and that the stored Contact for Bruno becomes accepted on the
 * device.
 */
package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.SyncObject;

import org.junit.Test;

public class ContactSharingTest extends PeopleJobs {

    @Test
    public void aSharedContactReachesThePendingListAndIsAccepted() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        // Bruno's device shares his contact with Alice (the contact id of her attendee row)
        call("POST", "/client/v3/user/events/" + PUBLIC_EVENT + "/contacts/share_contact/c-u-0001-alice", BRUNO, "{}");
        syncContacts();

        Activity pending = open("nx://pendingContacts");
        waitFor("Bruno's request", () -> ProgramStart.screen(pending).contains("Bruno Keller"));
        // Accepts the request shown on the pending screen.
        pending.findViewById(R.id.cc_my_contact_pending_contact_accept_button).performClick();
        ProgramStart.settle();

        // Bruno's list of shared contacts now reports the share as accepted.
        assertTrue(call("GET", "/client/v3/user/events/" + PUBLIC_EVENT + "/contacts/list_shared", BRUNO, null)
                .contains("\"status\":\"accepted\""));
        // The stored Contact with first name Bruno must reach status "accepted"; String.valueOf
        // turns a null status into "null", so that case keeps waiting instead of throwing.
        waitFor("the contact accepted on the device", () ->
                "accepted".equals(String.valueOf(SyncObject.findFirstByField(Contact.class, "first_name", "Bruno").getStatus())));
    }
}
