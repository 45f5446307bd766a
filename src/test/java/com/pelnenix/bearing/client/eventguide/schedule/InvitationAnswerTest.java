/*
 * Covers an invitation from the invitee's side. BRUNO creates an appointment on the hub, with
 * himself as the accepted organizer and ALICE as a pending invitee. A user aggregate sync brings
 * it to this device, where ALICE opens it from the invitations list and taps accept. The test then
 * reads BRUNO's aggregate to see her invitee record reach the state accepted.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.invitations.view.InvitationsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class InvitationAnswerTest extends ScheduleJobs {

    @Test
    public void anInvitationShowsInTheListItsPageAnswersItAndTheAnswerReachesTheOrganizer() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        // Bruno invites Alice from his device
        String items = "/client/v3/user/events/" + PUBLIC_EVENT + "/schedule_items";
        // Each POST carries its own oid, so the invitee records below can name the item si-lunch
        // and the final check can find ALICE's record by inv-alice.
        hub("POST", items, BRUNO, new JSONObject().put("schedule_item", new JSONObject().put("oid", "si-lunch")
                .put("name", "Lunch on the river").put("location", "Terrace").put("appointment_type", "native")
                .put("start_datetime", "2023-09-13 12:30:00.000").put("end_datetime", "2023-09-13 13:30:00.000")));
        hub("POST", items + "/si-lunch/schedule_item_invitees", BRUNO, new JSONObject().put("schedule_item_invitee",
                new JSONObject().put("oid", "inv-bruno").put("schedule_item_oid", "si-lunch")
                        .put("ident", "bruno.keller@example.org").put("is_organizer", true).put("state", "accepted")));
        hub("POST", items + "/si-lunch/schedule_item_invitees", BRUNO, new JSONObject().put("schedule_item_invitee",
                new JSONObject().put("oid", "inv-alice").put("schedule_item_oid", "si-lunch")
                        .put("ident", "alice.moreau@example.org").put("is_organizer", false).put("state", "pending")));
        // This sync brings BRUNO's appointment and both invitee records onto this device before
        // the list opens.
        syncUserAggregate();

        AppCompatActivity invitations = (AppCompatActivity) open("nx://invitations");
        RecyclerView list = fragment(invitations, InvitationsFragment.class).getView().findViewById(R.id.recycler_list);
        // The list is expected to hold just this invitation, so its first child is the row; the
        // name check guards that.
        View row = list.getChildAt(0);
        assertEquals("Lunch on the river", ((TextView) row.findViewById(R.id.view_appointment_name)).getText().toString());
        row.performClick();
        ProgramStart.settle();
        // startNext opens the activity the row click started, the appointment page, whose title is
        // the appointment's name.
        Activity appointment = startNext(invitations);
        assertEquals("Lunch on the river", appointment.getTitle().toString());
        appointment.findViewById(R.id.view_appointment_accept_button).performClick();
        ProgramStart.settle();

        JSONArray invitees = hub("GET", "/client/v3/user/event/" + PUBLIC_EVENT + "/aggregate", BRUNO, null)
                .getJSONObject("aggregate").getJSONArray("schedule_item_invitees");
        // Looks for ALICE's record by oid and returns at the first match. Reaching the end means
        // the record is absent from BRUNO's aggregate, and the test fails with the whole array in
        // the message.
        for (int i = 0; i < invitees.length(); i++) {
            JSONObject invitee = invitees.getJSONObject(i).getJSONObject("schedule_item_invitee");
            if ("inv-alice".equals(invitee.getString("oid"))) {
                assertEquals("accepted", invitee.getString("state"));
                return;
            }
        }
        throw new AssertionError("Alice's invitation is gone: " + invitees);
    }
}
