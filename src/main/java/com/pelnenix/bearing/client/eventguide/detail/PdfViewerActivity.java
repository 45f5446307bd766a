/*
 * Builds its whole UI in code: one ImageView per PDF page in a vertical LinearLayout inside a
 * ScrollView. onCreate tries renderPages first. If the uri extra is missing or rendering fails, it
 * calls openWebUrl and finishes without setting any content. All pages are rendered up front, in
 * onCreate on the main thread, into bitmaps as wide as the screen.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.util.CCLogger;

import java.io.IOException;

/**
 * Shows a PDF document (extra "pdfDownload": its content uri) page under page, titled with the extra "pdfName".
 * When the document cannot be read, the PDF's web address (extra "pdfWebviewUrl") is handed to the apps that can
 * show it.
 */
public class PdfViewerActivity extends AppCompatActivity {

    private static final String TAG = PdfViewerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String name = getIntent().getStringExtra("pdfName");
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }

        // Without this extra the result is null, and the activity goes straight to the web
        // fallback.
        Uri pdf = getIntent().getParcelableExtra("pdfDownload");
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);

        if (pdf == null || !renderPages(pdf, pages)) {
            openWebUrl();
            // The activity finishes whether or not openWebUrl found a url or an app to open it.
            finish();
            return;
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);
    }

    private boolean renderPages(Uri pdf, LinearLayout pages) {
        // The full display width in pixels becomes the bitmap width of every page.
        int width = getResources().getDisplayMetrics().widthPixels;
        // try-with-resources closes each page before the next is opened, then the renderer, then
        // the descriptor. PdfRenderer allows only one page open at a time.
        try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(pdf, "r")) {
            if (descriptor == null) {
                return false;
            }
            try (PdfRenderer renderer = new PdfRenderer(descriptor)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        // The page's aspect ratio is kept, and the cast truncates. For example, a
                        // 612 by 792 page at width 1080 gives 1080 * 792 / 612 = 1397.6, so the
                        // height is 1397.
                        int height = (int) ((float) width * page.getHeight() / page.getWidth());
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // A new bitmap is transparent, so without this white fill a page's empty
                        // areas would show the light grey background.
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                        ImageView imageView = new ImageView(this);
                        imageView.setAdjustViewBounds(true);
                        imageView.setImageBitmap(bitmap);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The margin is in raw pixels and leaves a strip of the grey background
                        // between pages.
                        params.bottomMargin = 8;
                        pages.addView(imageView, params);
                    }
                }
            }
            return true;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            CCLogger.warn(TAG, "renderPages: could not read " + pdf + " - " + e.getMessage());
            return false;
        }
    }

    private void openWebUrl() {
        String url = getIntent().getStringExtra("pdfWebviewUrl");
        // With no url nothing is opened, and the activity simply closes.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // This throws ActivityNotFoundException when no installed app handles the url. The
            // exception is caught and only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            CCLogger.warn(TAG, "openWebUrl: no app to show " + url);
        }
    }
}
