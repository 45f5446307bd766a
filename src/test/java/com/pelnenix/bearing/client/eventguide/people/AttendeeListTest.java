/*
 * Signs in as Alice, runs the attendee down-sync, then opens the attendee list and checks every
 * visible attendee by name. It then submits a search query from the options menu and checks that
 * only the matching attendees remain.
 */
package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import java.util.TreeSet;

import org.junit.Test;

public class AttendeeListTest extends PeopleJobs {

    @Test
    public void theListShowsTheEventsVisibleAttendeesAndSearchesThem() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();

        Activity attendees = open("nx://attendees");
        // The TreeSet sorts the names and drops repeats, so this check does not depend on the
        // order of the list.
        assertEquals("[Alice Moreau, Bruno Keller, Chloe Dubois, Dmitri Volkov, Esther Nakamura, Farid Haddad, Greta Lindqvist, "
                + "Hugo Ferreira, Ines Carvalho, Jonas Weber, Kasia Nowak, Liam O'Brien]", new TreeSet<>(listed(attendees)).toString());

        MenuItem search = optionsMenu(attendees).findItem(R.id.attendee_search);
        ((SearchView) search.getActionView()).setQuery("Tejo", true);
        // Submitting the query filters the list asynchronously; settle lets the filtered list
        // arrive before it is read.
        ProgramStart.settle();
        // Compared as the list holds them, so the order of the two results matters here.
        assertEquals("[Hugo Ferreira, Ines Carvalho]", listed(attendees).toString());
    }
}
