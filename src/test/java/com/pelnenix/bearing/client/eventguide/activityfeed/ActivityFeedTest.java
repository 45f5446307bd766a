/*
 * Checks that the signed-in feed loads the server's posts newest first and in pages. The first row
 * must be the most recent post, and after scrolling to the end the count stays at seven with the
 * oldest post last.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;

import org.junit.Test;

public class ActivityFeedTest extends FeedJobs {

    @Test
    public void theFeedShowsTheServersPostsNewestFirstAPageAtATime() throws Exception {
        openGuideSignedIn(ALICE);

        Activity screen = open("nx://eventCompass");
        RecyclerView feed = fragment(screen, ActivityFeedFragment.class).getRecyclerView();
        // the first page (5 posts) does not fill the screen, so the next one is asked for
        waitFor("both pages", () -> feed.getAdapter().getItemCount() == 7);
        // texts joins the row's visible texts with spaces, so the expected string runs name, date,
        // body and like count.
        assertTrue(texts(feed.getChildAt(0)).startsWith("Bruno Keller 09/14/2023 Thanks everyone, see you next year! Liked · 1"));

        feed.scrollToPosition(6);
        ProgramStart.settle();
        // Scrolling to the end fetches nothing more, so seven is the whole feed.
        assertEquals(7, feed.getAdapter().getItemCount());
        assertTrue(texts(feed.getChildAt(feed.getChildCount() - 1)).contains("Doors open at 8"));
    }
}
