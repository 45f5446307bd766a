/*
 * Opens the museum's guide, then starts the app from three view links with the nx scheme, as
 * another app would. It checks where each link lands: the notes list, the map, and the schedule
 * tab. The schedule tab is recognised by its title rather than by a fragment class.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.map.GeoMapFragment;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;

import org.junit.Test;

public class GuideOutsideLinkTest extends GuideJobs {

    @Test
    public void aLinkFromOutsideTheAppOpensItsScreen() throws Exception {
        openGuide(MUSEUM);

        Activity notes = start(new Intent(Intent.ACTION_VIEW, Uri.parse("nx://notes")));
        assertEquals(MyNotesRecyclerFragment.class, shown(notes).getClass());

        // a map link carries no extras from outside
        Activity map = start(new Intent(Intent.ACTION_VIEW, Uri.parse("nx://geoMap")));
        assertEquals(GeoMapFragment.class, shown(map).getClass());

        // the schedule link lands on its tab, as inside the app
        Activity schedule = start(new Intent(Intent.ACTION_VIEW, Uri.parse("nx://mySchedule")));
        // The title, not the class of the shown fragment, tells the schedule tab apart here.
        assertEquals("My Schedule", schedule.getTitle().toString());
    }
}
