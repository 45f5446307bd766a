/*
 * Opens the event feed without signing in and checks two of its three pager tabs. The social wall
 * at index 1 is filled by a scheduled job. The notifications tab at index 2 is reached through a
 * link with a fragment query. Each must hold two posts, one of them found by its text, with the
 * empty view not shown.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.core.app.HostJobScheduler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.NotificationsFragment;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.SocialWallFragment;

import org.junit.Test;

public class SocialWallAndNotificationsTest extends FeedJobs {

    @Test
    public void theSocialWallAndTheNotificationsTabShowTheirPosts() throws Exception {
        openGuide(PUBLIC_EVENT);
        Activity screen = open("nx://eventCompass");
        ViewPager tabs = screen.findViewById(R.id.activity_feed_pager);
        assertEquals(3, tabs.getAdapter().getCount());
        // The wall tab is selected before the pending jobs are run, so its fetch is among them.
        tabs.setCurrentItem(1);
        // the wall's fetch is a job that the system runs
        HostJobScheduler.runPendingJobs(app);
        ProgramStart.settle();
        RecyclerView wall = fragment(screen, SocialWallFragment.class).getRecyclerView();
        assertEquals(2, wall.getAdapter().getItemCount());
        assertNotNull(row(wall, "Packed hall for the #nwsummit keynote"));
        assertFalse(fragment(screen, SocialWallFragment.class).getView().findViewById(android.R.id.empty).isShown());

        // the side navigation's notifications item
        Activity notifications = open("nx://eventCompass?fragment=notifications");
        // The fragment=notifications query makes the pager open on its third tab, index 2.
        assertEquals(2, ((ViewPager) notifications.findViewById(R.id.activity_feed_pager)).getCurrentItem());
        RecyclerView list = fragment(notifications, NotificationsFragment.class).getRecyclerView();
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(row(list, "The keynote starts in Hall A in 15 minutes."));
        assertFalse(fragment(notifications, NotificationsFragment.class).getView().findViewById(android.R.id.empty).isShown());
    }
}
