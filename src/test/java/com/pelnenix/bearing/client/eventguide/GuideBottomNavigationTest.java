/*
 * Opens the museum guide and drives the bottom bar: Me starts its own activity, More swaps the
 * content fragment, and a More item goes through the click game controller before reaching the
 * notes list.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.ClickGameController;
import com.pelnenix.bearing.client.eventguide.me.view.MeActivity;
import com.pelnenix.bearing.client.eventguide.more.MoreFragment;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;

import org.junit.Test;

public class GuideBottomNavigationTest extends GuideJobs {

    @Test
    public void theBottomNavigationOpensMeAndMoreAndAMoreItemOpensItsScreen() throws Exception {
        openGuide(MUSEUM);
        // Me starts an activity instead of replacing the fragment, so the next started screen is
        // checked.
        guide.findViewById(R.id.bottom_nav_me).performClick();
        ProgramStart.settle();
        assertTrue(startNext(guide) instanceof MeActivity);

        // More stays inside the guide and replaces the content fragment instead.
        guide.findViewById(R.id.bottom_nav_more).performClick();
        ProgramStart.settle();
        assertTrue(shown(guide) instanceof MoreFragment);

        tap(guide.getWindow().getDecorView(), "My notes");
        // The item first starts ClickGameController, which in turn starts the notes screen.
        Activity click = startNext(guide);
        assertTrue(click instanceof ClickGameController);
        assertEquals(MyNotesRecyclerFragment.class, shown(startNext(click)).getClass());
    }
}
