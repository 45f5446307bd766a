package com.pelnenix.bearing.client.eventguide.detail;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A plain stand-in for the device's PDF renderer (PdfRenderer, whose pdfium natives Robolectric lacks): it reads the
 * PDF it is handed for its pages (the file's page objects) and each page's size (its MediaBox, or the first one in the
 * file, which the page inherits), and renders nothing: a page stays as blank as its bitmap was.
 */
@Implements(PdfRenderer.class)
public class BlankPdfRenderer {

    /**
     * Lazy, so each match ends at its own endobj. DOTALL lets an object span lines.
     */
    private static final Pattern OBJECT = Pattern.compile("\\bobj\\b(.*?)\\bendobj\\b", Pattern.DOTALL);
    /**
     * (?!s) keeps /Type /Pages, the page tree, from counting as a page.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b(?!s)");
    /**
     * Four numbers, which may be negative or fractional: llx, lly, urx, ury.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    /** Each page's width and height, in points. */
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // the descriptor stays the caller's to close
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("not a PDF document");
        }
        Matcher inherited = MEDIA_BOX.matcher(pdf);
        // The first MediaBox in the file serves any page without its own. If there is none and a
        // page lacks one, group throws IllegalStateException.
        inherited.find();
        Matcher object = OBJECT.matcher(pdf);
        while (object.find()) {
            if (PAGE.matcher(object.group(1)).find()) {
                Matcher box = MEDIA_BOX.matcher(object.group(1));
                Matcher size = box.find() ? box : inherited;
                // Width is urx minus llx and height ury minus lly, rounded: [0 0 612 792] gives
                // 612 by 792.
                sizes.add(new int[] {
                        Math.round(Float.parseFloat(size.group(3)) - Float.parseFloat(size.group(1))),
                        Math.round(Float.parseFloat(size.group(4)) - Float.parseFloat(size.group(2)))});
            }
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The index must be from 0 to the page count minus one.
        if (index < 0 || index >= sizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // The Page is built by reflection with no renderer. Its shadow's constructor ignores both
        // arguments, and the size is set on the shadow just after.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, null), ClassParameter.from(int.class, index));
        BlankPage shadow = Shadow.extract(page);
        shadow.size = sizes.get(index);
        return page;
    }

    @Implementation
    protected void close() {
    }

    /** A page of the document: its size, and nothing drawn. */
    @Implements(PdfRenderer.Page.class)
    public static class BlankPage {

        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
