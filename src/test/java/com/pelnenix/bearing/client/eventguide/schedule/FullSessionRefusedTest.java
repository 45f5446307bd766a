/*
 * Taps the schedule button of a session on the third day and confirms the alert, then checks the
 * refusal. No schedule item is kept, the session's state reads full, and the alert shown carries
 * the app's session-full message.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

import org.junit.Test;

public class FullSessionRefusedTest extends ScheduleJobs {

    @Test
    public void aFullSessionIsRefusedAsTheServerSays() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        AppCompatActivity schedule = (AppCompatActivity) open("nx://activities");
        // Day index 2 is the third day, where the lab session is listed.
        ScheduleListFragment list = day(fragment(schedule, ScheduleListFragment.class), 2);

        toggle(list, "Lab: conflict resolution by hand");
        answer(schedule, DialogInterface.BUTTON_POSITIVE);

        // The refusal must leave no local schedule item behind for the session.
        assertNull(ScheduleItem.findWithRecordOid("ac23-lab"));
        assertEquals("full", SyncObject.findFirstByOid(Session.class, "ac23-lab").getSessionState());
        assertEquals(schedule.getString(R.string.session_capacity_reserve_error_session_full_body),
                ((TextView) alert(schedule).findViewById(android.R.id.message)).getText().toString());
    }
}
