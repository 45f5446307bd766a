package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class AttendeeListTest extends PeopleJobs {

    @Test
    public void theListShowsTheEventsVisibleAttendeesAndSearchesThem() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();

        Activity attendees = open("nx://attendees");
        assertEquals("[Alice Moreau, Bruno Keller, Chloe Dubois, Dmitri Volkov, Esther Nakamura, Farid Haddad, Greta Lindqvist, "
                + "Hugo Ferreira, Ines Carvalho, Jonas Weber, Kasia Nowak, Liam O'Brien]", new TreeSet<>(listed(attendees)).toString());

        MenuItem search = optionsMenu(attendees).findItem(R.id.attendee_search);
        ((SearchView) search.getActionView()).setQuery("Tejo", true);
        ProgramStart.settle();
        assertEquals("[Hugo Ferreira, Ines Carvalho]", listed(attendees).toString());
    }

    /** The names of the attendees the list holds (the hidden-attendees notice aside). */
    @SuppressWarnings("unchecked")
    private static List<String> listed(Activity attendees) {
        RecyclerView list = attendees.findViewById(R.id.recycler_list);
        List<String> names = new ArrayList<>();
        for (Object item : ((PagedListAdapter<AttendeeListItem, ?>) list.getAdapter()).getCurrentList()) {
            if (item instanceof AttendeeListItem && ((AttendeeListItem) item).getFirstName() != null) {
                names.add(((AttendeeListItem) item).getOrderedDisplayName());
            }
        }
        return names;
    }
}
