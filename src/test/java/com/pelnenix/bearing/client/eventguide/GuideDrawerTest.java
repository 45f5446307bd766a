/*
 * Opens the museum guide and its side drawer, checks that the section titles show, and taps two
 * entries. My Notes is started and checked for the notes list. The back-to-events entry is only
 * resolved through the manifest to the directory activity.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;

import org.junit.Test;

public class GuideDrawerTest extends GuideJobs {

    @Test
    public void theDrawerListsTheGuideAndMyItemsAndOpensThem() throws Exception {
        openGuide(MUSEUM);
        // the toolbar's drawer button opens it
        ((DrawerLayout) guide.findViewById(R.id.side_navigation).getParent()).openDrawer(GravityCompat.START, false);
        // Opened with no animation, then settled so the drawer's rows are laid out and shown
        // before findText, which skips hidden views.
        ProgramStart.settle();
        View drawer = guide.findViewById(R.id.side_navigation);
        // Each title is passed as the assertion message, so a failure names the missing one.
        for (String section : new String[] {"Home", "My Items", "Harbour Museum: The Collection"}) {
            assertNotNull(section, findText(drawer, section));
        }

        // Each tap goes through GuideJobs.tap, which climbs to the row's list or clickable parent.
        tap(drawer, "My Notes");
        Activity notes = startNext(guide);
        assertEquals(MyNotesRecyclerFragment.class, shown(notes).getClass());

        // The label comes from the app's string resource, so the test follows any change to its
        // text.
        tap(drawer, guide.getString(R.string.settings_menu_back_to_events));
        // The intent is resolved, not started, and the resolved activity's name is compared, so
        // the directory activity is never built.
        assertEquals(EventDirectoryController.class.getName(),
                app.getPackageManager().resolveActivity(shadowOf(guide).getNextStartedActivity(), 0).activityInfo.name);
    }
}
