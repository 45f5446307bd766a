/*
 * Reserves a spot in a limited session from the second day's schedule list by tapping its schedule
 * button and confirming the alert. It checks that both the local schedule item and the server's
 * copy read registered. A second tap and confirmation gives the spot up, and both copies are gone.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.client.model.ScheduleItem;

import org.json.JSONObject;
import org.junit.Test;

public class ReservationTest extends ScheduleJobs {

    @Test
    public void aSpotOfALimitedSessionIsReservedWithTheServerAndGivenUp() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        AppCompatActivity schedule = (AppCompatActivity) open("nx://activities");
        ScheduleListFragment list = day(fragment(schedule, ScheduleListFragment.class), 1);

        toggle(list, "Sync protocols in practice");
        answer(schedule, DialogInterface.BUTTON_POSITIVE);

        assertEquals("registered", ScheduleItem.findWithRecordOid("ac23-sync").getRegistrationStatus());
        // Reading ALICE's aggregate from the hub shows the reservation reached the server, not
        // only the local store.
        assertEquals("registered", reservation().getString("registration_status"));

        toggle(list, "Sync protocols in practice");
        answer(schedule, DialogInterface.BUTTON_POSITIVE);

        assertNull(ScheduleItem.findWithRecordOid("ac23-sync"));
        assertNull(reservation());
    }

    /** Alice's reservation of the session as the server keeps it, or null. */
    private static JSONObject reservation() throws Exception {
        JSONObject items = hub("GET", "/client/v3/user/event/" + PUBLIC_EVENT + "/aggregate", ALICE, null)
                .getJSONObject("aggregate");
        for (int i = 0; i < items.getJSONArray("schedule_items").length(); i++) {
            JSONObject item = items.getJSONArray("schedule_items").getJSONObject(i).getJSONObject("schedule_item");
            if ("ac23-sync".equals(item.optString("activity_oid"))) {
                return item;
            }
        }
        return null;
    }
}
