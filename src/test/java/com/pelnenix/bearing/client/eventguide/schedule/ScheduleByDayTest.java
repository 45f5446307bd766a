/*
 * Checks the public schedule without signing in. The day spinner offers three days, and the third
 * lists two sessions. Opening the list through a track link keeps only that track's session and
 * shows the track in the action bar subtitle.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import java.util.List;

import org.junit.Test;

public class ScheduleByDayTest extends ScheduleJobs {

    @Test
    public void eachDayShowsItsSessionsAndALinkFiltersThemByTrack() throws Exception {
        openGuide(PUBLIC_EVENT);

        AppCompatActivity schedule = (AppCompatActivity) open("nx://activities");
        ScheduleListFragment list = fragment(schedule, ScheduleListFragment.class);
        Spinner days = list.getView().findViewById(R.id.cc_event_guide_schedule_spinner);
        // One spinner entry per event day; index 2 picks the last.
        assertEquals(3, days.getCount());
        days.setSelection(2);
        ProgramStart.settle();
        assertEquals(List.of("Lab: conflict resolution by hand", "Closing panel: what broke in production"), rows(list));

        // a track's link, as the detail pages build them
        AppCompatActivity backend = (AppCompatActivity) open("nx://activities?track_oid=tr23-backend");
        list = fragment(backend, ScheduleListFragment.class);
        days = list.getView().findViewById(R.id.cc_event_guide_schedule_spinner);
        days.setSelection(2);
        ProgramStart.settle();
        assertEquals(List.of("Lab: conflict resolution by hand"), rows(list));
        assertEquals("Tracks: Backend", backend.getSupportActionBar().getSubtitle().toString());
    }
}
