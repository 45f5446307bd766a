/*
 * Checks, through the schedule screen, that toggling a session's row adds that session to My
 * Schedule and that toggling it again removes it. The first toggle is checked two ways: by the
 * handler's lookup of the session oid, and by the rows on the first day of the My Schedule screen.
 * The second toggle is checked only by the lookup.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;

import java.util.List;

import org.junit.Test;

public class SessionToggleTest extends ScheduleJobs {

    @Test
    public void aRowsButtonAddsItsSessionToMyScheduleAndRemovesIt() throws Exception {
        openGuide(PUBLIC_EVENT);
        AppCompatActivity schedule = (AppCompatActivity) open("nx://activities");
        ScheduleListFragment list = day(fragment(schedule, ScheduleListFragment.class), 0);

        toggle(list, "Opening keynote: software that survives the network");

        assertNotNull(MyScheduleHandler.findScheduleItemBySessionOid("ac23-keynote"));
        AppCompatActivity mySchedule = (AppCompatActivity) open("nx://mySchedule");
        assertEquals(List.of("Opening keynote: software that survives the network"),
                rows(day(fragment(mySchedule, MyScheduleListFragment.class), 0)));

        // The same row on the schedule list, which is still open, is toggled again and is expected
        // to undo the first toggle.
        toggle(list, "Opening keynote: software that survives the network");

        assertNull(MyScheduleHandler.findScheduleItemBySessionOid("ac23-keynote"));
    }
}
