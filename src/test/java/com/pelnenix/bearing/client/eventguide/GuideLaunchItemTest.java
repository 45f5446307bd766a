/*
 * Opens the museum guide on its launch area and taps the My notes button, checking that the
 * started screen is MyNotesActivity showing the notes list.
 */
package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.client.eventguide.controller.LaunchAreaFragment;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;

import org.junit.Test;

public class GuideLaunchItemTest extends GuideJobs {

    @Test
    public void aLaunchButtonOfThePhoneHomeOpensTheScreenThatUrlMapNamesForItsHost() throws Exception {
        openGuide(MUSEUM);
        // Precondition: the museum event opens on the launch area that holds the button.
        assertTrue(shown(guide) instanceof LaunchAreaFragment);

        tap(guide.getWindow().getDecorView(), "My notes");
        // Builds the activity the tap asked for, resolved through the manifest.
        Activity notes = startNext(guide);

        assertTrue(notes instanceof MyNotesActivity);
        assertEquals(MyNotesRecyclerFragment.class, shown(notes).getClass());
    }
}
