/*
 * Checks the invitation round trip. ALICE creates an appointment that invites BRUNO, and the hub's
 * aggregate for BRUNO holds his invitee record as pending. BRUNO accepts with a PUT, and after a
 * user aggregate sync the local ScheduleItemInvitee reads ACCEPTED.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

import org.json.JSONObject;
import org.junit.Test;

public class AppointmentInviteTest extends ScheduleJobs {

    @Test
    public void anAppointmentReachesTheInviteesInvitationsAndTheAnswerComesBack() throws Exception {
        createAppointment("Roadmap chat", "Bruno Keller");

        // Bruno's invitation, as his device gets it, and his answer from there
        JSONObject brunos = hub("GET", "/client/v3/user/event/" + PUBLIC_EVENT + "/aggregate", BRUNO, null)
                .getJSONObject("aggregate");
        JSONObject appointment = brunosAppointment("Roadmap chat");
        assertNotNull("Bruno is not invited", appointment);
        JSONObject invitation = null;
        // Scans every invitee record in BRUNO's aggregate and keeps the last one whose ident is
        // his. If none matches, invitation stays null and the test fails at the state read below.
        for (int i = 0; i < brunos.getJSONArray("schedule_item_invitees").length(); i++) {
            JSONObject invitee = brunos.getJSONArray("schedule_item_invitees").getJSONObject(i).getJSONObject("schedule_item_invitee");
            if ("bruno.keller@example.org".equals(invitee.getString("ident"))) {
                invitation = invitee;
            }
        }
        assertEquals("pending", invitation.getString("state"));
        // The PUT addresses the invitee under the appointment's oid, both oids taken from BRUNO's
        // copy, and its body carries only the state field.
        hub("PUT", "/client/v3/user/events/" + PUBLIC_EVENT + "/schedule_items/" + appointment.getString("oid")
                        + "/schedule_item_invitees/" + invitation.getString("oid"), BRUNO,
                new JSONObject().put("schedule_item_invitee", new JSONObject().put("state", "accepted")));

        // Brings the server's answer into the local store that ScheduleItemInvitee reads.
        syncUserAggregate();

        assertEquals(ScheduleItemInvitee.State.ACCEPTED, ScheduleItemInvitee.findFirstByIdentAndScheduleItem(
                "bruno.keller@example.org", appointment.getString("oid")).getState());
    }
}
