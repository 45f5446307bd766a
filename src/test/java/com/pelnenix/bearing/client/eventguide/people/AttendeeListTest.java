package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.ProgramStart;

import org.junit.Test;

public class AttendeeListTest extends PeopleJobs {

    @Test
    public void theListShowsTheEventsVisibleAttendeesAndSearchesThem() throws Exception {
        openGuideSignedIn(ALICE);
        syncAttendees();

        Activity attendees = open("nx://attendees");
        String screen = ProgramStart.screen(attendees);
        assertTrue(screen, screen.contains("Bruno Keller") && screen.contains("Dmitri Volkov"));
        assertFalse("hidden attendees are not listed: " + screen, screen.contains("Mara Quint"));

        ProgramStart.search(attendees, "Tejo");
        screen = ProgramStart.screen(attendees);
        assertTrue(screen, screen.contains("Hugo Ferreira") && screen.contains("Ines Carvalho"));
        assertFalse(screen, screen.contains("Bruno Keller"));
    }
}
