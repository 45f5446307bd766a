/*
 * Opens documents from session pages without signing in, in two cases. A document the server has
 * is downloaded into the event's asset folder and handed to PdfViewerActivity through a
 * file-provider Uri, which renders one image per page. A document the server lacks ends in the
 * download-failure toast, and no activity is started.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.file.FileManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DocumentTest extends DetailJobs {

    @Test
    public void aSessionDocumentDownloadsAndShowsAndOneTheServerLacksIsReported() throws Exception {
        openEvent(false);

        Activity keynote = openDetail("activities", "ac23-keynote");
        tap(keynote.getWindow().getDecorView(), "Keynote slides");
        // The download finishes in the background, so the test polls with peek, which leaves the
        // intent queued for getNextStartedActivity below.
        waitFor("the document", () -> shadowOf(keynote).peekNextStartedActivity() != null);
        // the viewer is handed the downloaded file
        Intent viewer = shadowOf(keynote).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), app.getPackageManager().resolveActivity(viewer, 0).activityInfo.name);
        assertEquals("keynote-slides.pdf", viewer.getStringExtra("pdfName"));
        assertEquals("com.pelnenix.appEtm9gEc744.file.provider", ((Uri) viewer.getParcelableExtra("pdfDownload")).getAuthority());
        // Comparing bytes with the server's copy proves the whole file was written, not only
        // created.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/documents/keynote-slides.pdf")),
                Files.readAllBytes(Paths.get(FileManager.getEventAssetAbsolutePath(), "documents/keynote-slides.pdf")));
        // and shows an image of each of its pages (the slides have one)
        ScrollView shown = (ScrollView) ((ViewGroup) start(viewer).findViewById(android.R.id.content)).getChildAt(0);
        // The content view's first child is the scroll view and its only child holds the page
        // images, so child counts here are page counts.
        ViewGroup pages = (ViewGroup) shown.getChildAt(0);
        assertEquals(1, pages.getChildCount());
        assertTrue(pages.getChildAt(0) instanceof ImageView);

        Activity sync = openDetail("activities", "ac23-sync");
        tap(sync.getWindow().getDecorView(), "Sync handout");
        waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
        // Settling after the toast lets any pending start run, so the null below means no viewer
        // was started at all, not just not yet.
        ProgramStart.settle();
        assertEquals(app.getString(R.string.file_download_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sync).getNextStartedActivity());
    }
}
