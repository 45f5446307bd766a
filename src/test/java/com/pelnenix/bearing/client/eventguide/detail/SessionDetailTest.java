/*
 * Opens a session page without signing in. It checks that the link resolves to DetailActivity,
 * that the title is the session's, and that the location, description, speaker, document and a tag
 * are shown. It also checks that the options menu offers share.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelnenix.bearing.R;

import java.util.List;

import org.junit.Test;

public class SessionDetailTest extends DetailJobs {

    @Test
    public void aSessionPageShowsItsTitleAndItsSections() throws Exception {
        openEvent(false);

        Activity page = openDetail("activities", "ac23-keynote");

        assertTrue(page instanceof DetailActivity);
        assertEquals("Opening keynote: software that survives the network", page.getTitle().toString());
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("Hall A"));
        assertTrue(texts.toString(), texts.contains("Why offline matters."));
        assertTrue(texts.toString(), texts.contains("Nadia Costa"));
        assertTrue(texts.toString(), texts.contains("Keynote slides"));
        assertTrue(texts.toString(), texts.contains("Offline-first"));
        // The share item is read from the shadow's options menu, so the menu must already exist
        // when openDetail returns.
        assertNotNull(shadowOf(page).getOptionsMenu().findItem(R.id.action_share));
    }
}
