/*
 * Checks full-text search in the museum guide. The first query arrives in the screen's URL, and
 * later words are searched on the same screen. After each search the fragment's cursor is read
 * back as "table: title" strings. Each of three words matches one kind of entity: a session, a
 * person and an organization. A word with no match gives an empty list and shows the empty view.
 */
package com.pelnenix.bearing.client.eventguide.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FullTextSearchTest extends GuideJobs {

    @Test
    public void aWordFindsTheSessionsPeopleAndOrganizationsWhoseTextHoldsIt() throws Exception {
        openGuide(MUSEUM);

        Activity search = open("nx://fullTextSearch?query=astrolabe");
        assertEquals(List.of("activities: Morning tour: from astrolabe to GPS"), results(search));

        ProgramStart.search(search, "curates");
        assertEquals(List.of("people: Inês Albuquerque"), results(search));

        ProgramStart.search(search, "sextants");
        assertEquals(List.of("organizations: Atlantic Instruments"), results(search));

        ProgramStart.search(search, "zeppelin");
        assertEquals(List.of(), results(search));
        // With no results, the empty view must be visible instead of the list.
        assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());
    }

    /**
     * Reads the current results from the search fragment in the activity's container, through the
     * cursor behind its list adapter.
     */
    private static List<String> results(Activity screen) {
        FullTextSearchFragment fragment = (FullTextSearchFragment) ((FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        Cursor rows = ((CursorAdapter) fragment.getListAdapter()).getCursor();
        List<String> found = new ArrayList<>();
        // A null cursor gives an empty list. Otherwise moveToPosition returns false once i passes
        // the last row, which ends the loop.
        for (int i = 0; rows != null && rows.moveToPosition(i); i++) {
            found.add(rows.getString(rows.getColumnIndex("entity_table_name")) + ": "
                    + rows.getString(rows.getColumnIndex("title")));
        }
        // Only an upper bound is checked: the rows collected may not outnumber the adapter's
        // count.
        assertTrue(found.size() <= fragment.getListAdapter().getCount());
        return found;
    }
}
