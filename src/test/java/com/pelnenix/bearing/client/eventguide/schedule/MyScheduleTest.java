/*
 * Fills ALICE's schedule on the hub with an appointment of her own and a session, syncs it, and
 * checks My Schedule two ways. First, the first day's list shows both names in time order. Second,
 * the summary dialog from the menu lays them out by hour. texts gathers the visible strings of
 * each summary row, so the order of hour labels and names can be compared.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyScheduleTest extends ScheduleJobs {

    @Test
    public void theUsersSessionsAndAppointmentsShowInMySchedule() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        // what Alice keeps on the server from her other device: the keynote and an appointment of her own
        String items = "/client/v3/user/events/" + PUBLIC_EVENT + "/schedule_items";
        // This POST alone does not reach the device; scheduledElsewhere below runs the user
        // aggregate sync that brings this item in along with the session.
        hub("POST", items, ALICE, new JSONObject().put("schedule_item", new JSONObject().put("oid", "si-coffee")
                .put("name", "Coffee with the speakers").put("location", "Lobby").put("appointment_type", "native")
                .put("start_datetime", "2023-09-12 11:00:00.000").put("end_datetime", "2023-09-12 11:30:00.000")));
        scheduledElsewhere("ac23-keynote", "Opening keynote: software that survives the network",
                "2023-09-12 10:00:00.000", "2023-09-12 11:00:00.000");

        AppCompatActivity mySchedule = (AppCompatActivity) open("nx://mySchedule");

        assertEquals("My Schedule", mySchedule.getTitle().toString());
        // The keynote at 10:00 comes before the coffee at 11:00, though the coffee was posted
        // first, so the list is in start order.
        assertEquals(List.of("Opening keynote: software that survives the network", "Coffee with the speakers"),
                rows(day(fragment(mySchedule, MyScheduleListFragment.class), 0)));

        // the day by hour: the keynote in the 10 AM hour, the coffee at 11 AM
        shadowOf(mySchedule).clickMenuItem(R.id.action_summary);
        ProgramStart.settle();
        ListView hours = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < hours.getAdapter().getCount(); i++) {
            texts(hours.getAdapter().getView(i, null, hours), shown);
        }
        // The three comparisons place the keynote after the 10 AM label and before the 11 AM
        // label, and the coffee after the 11 AM label.
        assertTrue(shown.indexOf("10 AM") < shown.indexOf("Opening keynote: software that survives the network"));
        assertTrue(shown.indexOf("11 AM") < shown.indexOf("Coffee with the speakers"));
        assertTrue(shown.indexOf("Opening keynote: software that survives the network") < shown.indexOf("11 AM"));
    }

    /**
     * Walks the view tree depth first and appends each visible TextView's text in layout order. A
     * hidden TextView is skipped, and a ViewGroup's children are visited whatever the group's own
     * visibility.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
