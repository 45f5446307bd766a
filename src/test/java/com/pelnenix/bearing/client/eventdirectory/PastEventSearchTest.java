package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A search of the directory also lists the ended events that match (the past events' list, paging back from the
 * stand-in's events that ended last), and tapping one downloads it and opens its guide.
 */
public class PastEventSearchTest extends EventJobs {

    @Test
    public void aSearchListsTheEndedEventsThatMatchAndTappingOneDownloadsAndOpensIt() throws Exception {
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ProgramStart.settle();
        // Before a search, the ended 2023 summit is not among the listed events.
        assertFalse(ProgramStart.screen(directory), ProgramStart.screen(directory).contains("Northwind Developer Summit 2023"));

        ProgramStart.search(directory, "2023");
        String screen = ProgramStart.screen(directory);
        assertTrue(screen, screen.contains("Northwind Developer Summit 2023"));
        // An event whose name lacks "2023" must stay out of the results.
        assertFalse(screen, screen.contains("Ribeira Nights 2024"));
        // the past list shows its row without its empty text; the current one, with no match, shows it
        TextView noMatch = directory.findViewById(R.id.container).findViewById(android.R.id.title);
        assertTrue(noMatch.isShown() && "No events found".contentEquals(noMatch.getText()));
        assertFalse(directory.findViewById(R.id.past_events_container).findViewById(android.R.id.title).isShown());

        ProgramStart.tap(directory, "Northwind Developer Summit 2023");
        // openTappedEvent takes the download intent that this tap started.
        Intent guide = openTappedEvent(directory);
        assertEquals("eventGuide", guide.getData().getHost());
        assertEquals(PUBLIC_EVENT, guide.getStringExtra("eventOid"));
    }
}
