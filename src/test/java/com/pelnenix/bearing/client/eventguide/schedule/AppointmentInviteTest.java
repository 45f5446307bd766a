package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;

import org.json.JSONObject;
import org.junit.Test;

public class AppointmentInviteTest extends ScheduleJobs {

    @Test
    public void anAppointmentReachesTheInviteesInvitationsAndTheAnswerComesBack() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        new AttendeeSync().sync();
        waitFor("the attendees", () -> SyncObject.getCount(Attendee.class, null) > 1);
        AppCompatActivity mySchedule = (AppCompatActivity) open("nx://mySchedule");

        fragment(mySchedule, ScheduleTabsFragment.class).fab.performClick();
        ProgramStart.settle();
        Activity form = startNext(mySchedule);
        ((EditText) form.findViewById(R.id.dialog_my_schedule_event_name)).setText("Roadmap chat");
        form.findViewById(R.id.my_schedule_event_add_invitees).performClick();
        ProgramStart.settle();
        Intent pickerIntent = shadowOf(form).peekNextStartedActivity();
        Activity picker = startNext(form);
        pick(picker, "Bruno Keller");
        picker.onBackPressed();
        shadowOf(form).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        form.findViewById(R.id.dialog_my_schedule_custom_event_button_submit).performClick();
        ProgramStart.settle();

        // Bruno's invitation, as his device gets it, and his answer from there
        JSONObject brunos = hub("GET", "/client/v3/user/event/" + PUBLIC_EVENT + "/aggregate", BRUNO, null)
                .getJSONObject("aggregate");
        JSONObject appointment = brunos.getJSONArray("schedule_items").getJSONObject(0).getJSONObject("schedule_item");
        assertEquals("Roadmap chat", appointment.getString("name"));
        JSONObject invitation = null;
        for (int i = 0; i < brunos.getJSONArray("schedule_item_invitees").length(); i++) {
            JSONObject invitee = brunos.getJSONArray("schedule_item_invitees").getJSONObject(i).getJSONObject("schedule_item_invitee");
            if ("bruno.keller@example.org".equals(invitee.getString("ident"))) {
                invitation = invitee;
            }
        }
        assertEquals("pending", invitation.getString("state"));
        hub("PUT", "/client/v3/user/events/" + PUBLIC_EVENT + "/schedule_items/" + appointment.getString("oid")
                        + "/schedule_item_invitees/" + invitation.getString("oid"), BRUNO,
                new JSONObject().put("schedule_item_invitee", new JSONObject().put("state", "accepted")));

        syncUserAggregate();

        assertEquals(ScheduleItemInvitee.State.ACCEPTED, ScheduleItemInvitee.findFirstByIdentAndScheduleItem(
                "bruno.keller@example.org", appointment.getString("oid")).getState());
    }

    /** Searches the picker for the attendee and taps it in the list. */
    private static void pick(Activity picker, String name) throws Exception {
        ((EditText) picker.findViewById(R.id.search_field)).setText(name);
        ProgramStart.settle();
        RecyclerView list = picker.findViewById(R.id.recycler_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (containsText(row, name)) {
                row.performClick();
                ProgramStart.settle();
                return;
            }
        }
        throw new AssertionError("no attendee " + name + " in the picker");
    }

    private static boolean containsText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
