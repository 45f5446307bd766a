/*
 * Drives a search from the museum guide's menu to the search screen. The test expands the search
 * item, submits a query in its SearchView, feeds the resulting intent back to the guide and reads
 * the next activity the guide starts. The query must arrive as the SearchManager.QUERY extra, and
 * the screen must show the full-text search fragment.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;

import androidx.appcompat.widget.SearchView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.search.FullTextSearchFragment;
import com.pelnenix.bearing.client.eventguide.search.SearchActivity;

import org.junit.Test;

public class GuideSearchTest extends GuideJobs {

    @Test
    public void theHomesSearchHandsTheQueryToTheSearchScreen() throws Exception {
        openGuide(MUSEUM);

        // shown, as the museum has a full-text search launch item (LaunchItem.hasViewableItem)
        assertTrue(shadowOf(guide).getOptionsMenu().findItem(R.id.action_search).isVisible());
        shadowOf(guide).getOptionsMenu().findItem(R.id.action_search).expandActionView();
        ProgramStart.find(guide.getWindow().getDecorView(), SearchView.class).setQuery("astrolabe", true);
        // Lets the app handle the submitted query before the intent it started is read back.
        ProgramStart.settle();
        // the system hands the search request back to the guide (singleTop)
        guide.onNewIntent(shadowOf(guide).getNextStartedActivity());
        Activity search = startNext(guide);

        assertEquals(SearchActivity.class, search.getClass());
        assertEquals("astrolabe", search.getIntent().getStringExtra(SearchManager.QUERY));
        assertEquals(FullTextSearchFragment.class, shown(search).getClass());
    }
}
