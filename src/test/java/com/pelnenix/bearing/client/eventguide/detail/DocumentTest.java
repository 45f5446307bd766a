package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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
        waitFor("the document", () -> shadowOf(keynote).peekNextStartedActivity() != null);
        // the viewer is handed the downloaded file (Robolectric 4.18 on Java 17 cannot close the file descriptor
        // that PdfRenderer reads, so the viewer itself is not created here)
        Intent viewer = shadowOf(keynote).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), app.getPackageManager().resolveActivity(viewer, 0).activityInfo.name);
        assertEquals("keynote-slides.pdf", viewer.getStringExtra("pdfName"));
        assertEquals("com.pelnenix.appEtm9gEc744.file.provider", ((Uri) viewer.getParcelableExtra("pdfDownload")).getAuthority());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/documents/keynote-slides.pdf")),
                Files.readAllBytes(Paths.get(FileManager.getEventAssetAbsolutePath(), "documents/keynote-slides.pdf")));

        Activity sync = openDetail("activities", "ac23-sync");
        tap(sync.getWindow().getDecorView(), "Sync handout");
        waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
        ProgramStart.settle();
        assertEquals(app.getString(R.string.file_download_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sync).getNextStartedActivity());
    }
}
