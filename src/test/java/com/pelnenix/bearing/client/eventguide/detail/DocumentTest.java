package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DocumentTest extends DetailJobs {

    @Test
    public void aSessionDocumentDownloadsAndShowsAndOneTheServerLacksIsReported() throws Exception {
        openEvent(false);

        Activity keynote = openDetail("activities", "ac23-keynote");
        tapText(keynote, "Keynote slides");
        waitFor("the document", () -> shadowOf(keynote).peekNextStartedActivity() != null);
        Activity viewer = startNext(keynote);
        assertEquals(PdfViewerActivity.class, viewer.getClass());
        assertEquals("keynote-slides.pdf", viewer.getTitle().toString());
        assertFalse(viewer.isFinishing());

        Activity sync = openDetail("activities", "ac23-sync");
        tapText(sync, "Sync handout");
        waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
        ProgramStart.settle();
        assertEquals(app.getString(R.string.file_download_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sync).getNextStartedActivity());
    }
}
