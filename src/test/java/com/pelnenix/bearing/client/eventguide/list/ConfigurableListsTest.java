/*
 * Drives the museum guide's configurable list screens through deep links and checks the rows each
 * level shows. Each test opens the museum guide first, then opens a screen with open(). rows()
 * reads one key from every JSONObject row of the screen's ListView. tap() clicks the matching row,
 * settles the program and starts the activity that the click asked for, so a test walks down the
 * list levels one screen at a time.
 */
package com.pelnenix.bearing.client.eventguide.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ConfigurableListsTest extends GuideJobs {

    @Test
    public void aCustomListLeadsToTheLevelsOfAListBuiltFromItsJavaScriptTemplates() throws Exception {
        openGuide(MUSEUM);

        Activity highlights = open("nx://customList?listName=Highlights&title=Highlights");
        assertEquals("Highlights", highlights.getTitle().toString());
        // The top level keys its rows by "name", while the levels below key them by "title", so
        // each level is read with its own key.
        assertEquals(List.of("Tours by track", "Gallery floor plan"), rows(highlights, "name"));

        Activity tracks = tap(highlights, "name", "Tours by track");
        // The level reached from a template is shown by a MultilevelListFragment in the screen's
        // container.
        assertTrue(fragment(tracks) instanceof MultilevelListFragment);
        assertEquals("Tours by track", tracks.getTitle().toString());
        assertEquals(List.of("Families", "Guided tours"), rows(tracks, "title"));

        Activity tours = tap(tracks, "title", "Guided tours");
        assertEquals(List.of("Morning tour: from astrolabe to GPS", "Curator's talk: instruments of the harbour"),
                rows(tours, "title"));
        // Subtitles come back in the same order as the titles above, so each tour lines up with
        // its room.
        assertEquals(List.of("Atrium", "Gallery 2"), rows(tours, "subtitle"));
    }

    @Test
    public void aListsSearchFindsItsRecordsAndARowOpensItsRecordsDetail() throws Exception {
        openGuide(MUSEUM);

        Activity speakers = open("nx://listWithSearch?listName=speakers");
        assertEquals(List.of("Inês Albuquerque", "João Pereira"), rows(speakers, "title"));
        ProgramStart.search(speakers, "Educator");
        ListView list = speakers.findViewById(android.R.id.list);
        // While a search is active the rows are Cursors, not JSONObjects, so rows() would skip
        // them; the match is read through the cursor's "title" column instead.
        assertEquals(1, list.getAdapter().getCount());
        Cursor found = (Cursor) list.getItemAtPosition(0);
        assertEquals("João Pereira", found.getString(found.getColumnIndex("title")));
        // The view is passed as null because only the position matters here; the click asks for
        // the detail activity, which startNext then starts.
        list.performItemClick(null, 0, 0);
        ProgramStart.settle();
        assertEquals("João Pereira", startNext(speakers).getTitle().toString());

        // An empty query brings back the full, unfiltered list of JSONObject rows.
        ProgramStart.search(speakers, "");
        assertEquals(List.of("Inês Albuquerque", "João Pereira"), rows(speakers, "title"));
        assertEquals("Inês Albuquerque", tap(speakers, "title", "Inês Albuquerque").getTitle().toString());
    }

    /**
     * Finds the fragment in R.id.container; the cast throws ClassCastException if the screen is
     * not a FragmentActivity.
     */
    private static Object fragment(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Rows that are not JSONObjects, such as search Cursors, are skipped, and a row without the
     * key gives "" from optString instead of failing.
     */
    private static List<String> rows(Activity screen, String key) {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof JSONObject) {
                values.add(((JSONObject) list.getItemAtPosition(i)).optString(key));
            }
        }
        return values;
    }

    /** Taps the row whose key has the value, and returns the screen that it opens. */
    private Activity tap(Activity screen, String key, String value) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof JSONObject && value.equals(((JSONObject) row).optString(key))) {
                // The position is also passed as the row id; the screen opened by the click is
                // started by startNext.
                list.performItemClick(null, i, i);
                ProgramStart.settle();
                return startNext(screen);
            }
        }
        // Reached only when no row holds the value under the key.
        throw new AssertionError("no row " + value);
    }
}
