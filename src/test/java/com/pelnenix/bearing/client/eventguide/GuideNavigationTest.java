package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.FragmentController;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesRecyclerFragment;

import org.junit.Test;

public class GuideNavigationTest extends GuideJobs {

    @Test
    public void aLaunchItemOpensTheScreenThatUrlMapNamesForItsHost() throws Exception {
        openGuide(MUSEUM);

        Activity notes = open("nx://notes");

        assertTrue(notes instanceof FragmentController);
        assertEquals(MyNotesRecyclerFragment.class, ((FragmentController) notes).getSupportFragmentManager()
                .findFragmentById(R.id.container).getClass());
    }
}
