package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.junit.Test;

public class AttendeeListTest extends PeopleJobs {

    @Test
    public void theListShowsTheEventsVisibleAttendeesAndSearchesThem() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();

        Activity attendees = open("nx://attendees");
        String screen = ProgramStart.screen(attendees);
        assertTrue(screen, screen.contains("Bruno Keller") && screen.contains("Dmitri Volkov"));
        assertFalse("hidden attendees are not listed: " + screen, screen.contains("Mara Quint"));

        MenuItem search = optionsMenu(attendees).findItem(R.id.attendee_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Tejo", true);
        ProgramStart.settle();
        screen = ProgramStart.screen(attendees);
        assertTrue(screen, screen.contains("Hugo Ferreira") && screen.contains("Ines Carvalho"));
        assertFalse(screen, screen.contains("Bruno Keller"));
    }
}
