/*
 * Opens the travel screen signed in, runs the pending jobs that fetch the user's documents and
 * expects two of them. It then taps the first to open a flight's details. The details screen uses
 * the same fragment type, and its laid-out rows are joined to find the airline, flight and
 * departure fields.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.core.app.HostJobScheduler;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.traveldata.view.fragment.TravelDataFragment;

import org.junit.Test;

public class TravelDocumentsTest extends FeedJobs {

    @Test
    public void theTravelScreenListsTheUsersDocumentsAndOpensOne() throws Exception {
        openGuideSignedIn(ALICE);
        Activity travel = open("nx://travelData");
        HostJobScheduler.runPendingJobs(app);
        ProgramStart.settle();
        RecyclerView documents = fragment(travel, TravelDataFragment.class).getRecyclerView();
        assertEquals(2, documents.getAdapter().getItemCount());

        documents.getChildAt(0).performClick();
        Activity flight = startNext(travel);
        RecyclerView fields = fragment(flight, TravelDataFragment.class).getRecyclerView();
        // Only rows laid out on screen are read, so the text check covers the top of the list
        // while the count below covers all eight items.
        String shown = "";
        for (int i = 0; i < fields.getChildCount(); i++) {
            shown += texts(fields.getChildAt(i));
        }
        assertTrue(shown, shown.contains("Airline Atlantic Air Flight AA 214 Departure Paris CDG"));
        // the header and the flight's seven fields
        assertEquals(8, fields.getAdapter().getItemCount());
    }
}
