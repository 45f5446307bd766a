/*
 * Opens the items-at-location link for gallery 2 on the floor map and checks the label of each
 * row, with the organization listed before the session.
 */
package com.pelnenix.bearing.client.eventguide.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.GuideJobs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ItemsAtLocationTest extends GuideJobs {

    @Test
    public void theOrganizationsAndSessionsAtAMapLocationAreListed() throws Exception {
        openGuide(MUSEUM);

        Activity items = open("nx://itemsAtLocation?location_oid=lomu-gallery-2&map_oid=mamu-floor");

        ListView list = items.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered through the adapter with no view to reuse, and its text1 label
            // is read, so the check compares what is displayed, not the adapter's objects.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText()
                    .toString());
        }
        assertEquals(List.of("Atlantic Instruments", "Curator's talk: instruments of the harbour"), rows);
    }
}
