package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.rs.ScriptC_rotator;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.MemoryChecker;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility for on-device image processing.
 */
public class BitmapTransformer {
    private static final String TAG = BitmapTransformer.class.getSimpleName();

    private static int getRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int rotation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to an angle; mirrored, transposed, missing or
            // unreadable orientations all give 0, so such images are never rotated.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            CCLogger.warn(TAG, "decodeBitmap", String.format("Unable to determine rotation of image at %s", path));
        }
        return rotate;
    }


    private static Bitmap getRotatedBitmap(Bitmap bitmap, int rotate) {
        if (rotate == 0) {
            return bitmap;
        }
        try {
            RenderScript rs = RenderScript.create(ApplicationDelegate.getContext());
            ScriptC_rotator rotator = new ScriptC_rotator(rs);
            rotator.set_inWidth(bitmap.getWidth());
            rotator.set_inHeight(bitmap.getHeight());

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Bitmap.Config bmpConfig = bitmap.getConfig();

            Allocation tempIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            rotator.set_inImage(tempIn);

            // Quarter turns swap the dimensions, so a 4000x3000 source needs a 3000x4000 output; a
            // half turn keeps 4000x3000.
            Bitmap rotatedBitmap = rotate == 180
                    ? Bitmap.createBitmap(bitmapWidth, bitmapHeight, bmpConfig)
                    : Bitmap.createBitmap(bitmapHeight, bitmapWidth, bmpConfig);
            Allocation tempOut = Allocation.createFromBitmap(rs, rotatedBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            switch (rotate) {
                case 90:
                    rotator.forEach_rotate_270_clockwise(tempOut, tempOut);
                    break;
                case 180:
                    rotator.forEach_rotate_180(tempOut, tempOut);
                    break;
                case 270:
                    rotator.forEach_rotate_90_clockwise(tempOut, tempOut);
                    break;
            }
            tempOut.copyTo(rotatedBitmap);
            // The input bitmap is recycled on success, so callers must use only the returned
            // bitmap afterwards.
            bitmap.recycle();
            rs.destroy();

            return rotatedBitmap;
        } catch (Exception e) {
            CCLogger.warn(TAG, "getRotatedBitmap", "Renderscript Error - " + e.getMessage());
            return rotateBitmapInMemory(bitmap, rotate);
        }
    }

    private static Bitmap rotateBitmapInMemory(Bitmap bitmap, int rotate) {
        try {
            // If the memory check fails, the original bitmap is returned unrotated and not
            // recycled.
            MemoryChecker.canAllocateBitmap(bitmap.getWidth(), bitmap.getHeight());
        } catch (MemoryChecker.MemoryCheckError error) {
            CCLogger.warn(TAG, "getRotatedBitmap", "Unable to rotate bitmap - " + error.getMessage());
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // With filtering on, the rotation matrix yields a bitmap with swapped dimensions for 90
        // and 270 degrees.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotatedBitmap;
    }

    private static Bitmap getSizedBitmap(String path, int reqWidth, int reqHeight) {

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // A bounds-only decode allocates no pixels; it only fills outWidth and outHeight.
        BitmapFactoryInstrumentation.decodeFile(path, options);

        // Non-positive bounds mean the file could not be read as an image, so null is returned
        // without a full decode.
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = false;
            int rotation = getRotation(path);

            Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
            bitmap = getRotatedBitmap(bitmap, rotation);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Converts the given gallery {@link Uri} into a {@link String} absolute path. Some URIs require
     * extra processing in order to resolve a valid local filepath. This method goes through the
     * necessary steps.
     * <p/>
     * In general, this method should be used anywhere that an image is retrieved from the gallery
     * or other application.
     *
     * @param uri     The URI of the source image in the gallery. May be null.
     * @return A {@link String} containing the absolute file path, or the path of the given
     * {@link Uri} if it could not be resolved; null if the given {@link Uri} is null.
     */
    public static String getPathForGalleryImage(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String returnString = ImageFilePath.getPath(context, uri);
        if (!TextUtils.isEmpty(returnString)) {
            return returnString;
        }

        // The fallback is the URI's raw path component, which need not name a local file.
        returnString = uri.getPath();
        return returnString;

    }

    /**
     * Returns a bitmap from the given file, resized to fit within the suggested bounds.
     * @param path The file path to the image.
     * @return {@link Bitmap} decoded from the given filepath, resized to within the suggested bounds.
     */
    public static Bitmap getSizedBitmap(String path) {
        return getSizedBitmap(path, 2048, 1536);
    }

    /**
     * Generate a thumbnail for the given local image file, based on its {@link Uri}.
     * <p/>
     * The returned {@link Bitmap} is sampled down toward 200 by 200 pixels. Returns null if the
     * given {@link Uri} is null.
     */
    public static Bitmap getThumbnail(Uri imageUri) {
        Bitmap thumb = null;
        if (imageUri != null) {
            // The thumbnail is sampled, not scaled, so both sides usually stay above 200 pixels.
            thumb = getSizedBitmap(getPathForGalleryImage(ApplicationDelegate.getContext(), imageUri), 200, 200);
        }

        return thumb;
    }


    /**
     * Given decode options and target size, determine the maximum in-sample (i.e. size) for an
     * image to be scaled down to the target size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int raw_height = options.outHeight;
        final int raw_width = options.outWidth;
        int inSampleSize = 1;

        if (raw_height > reqHeight || raw_width > reqWidth) {

            final int half_height = raw_height / 2;
            final int half_width = raw_width / 2;

            // Doubles the power-of-two sample size only while both halved dimensions still exceed
            // the request, so the sampled image stays above the request in both dimensions and is
            // not shrunk to fit inside it. For example, 8000x6000 against 2048x1536 gives 2 and
            // decodes at 4000x3000, while 4000x3000 stays at 1.
            while ((half_height / inSampleSize) > reqHeight && (half_width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns a bitmap from the given file, sampled down toward the device width with no
     * height limit.
     *
     * @return the given image as a {@link Bitmap}.
     */
    public static Bitmap getBitmapWithFixedDeviceWidth(String path) {

        WindowManager wm = (WindowManager) ApplicationDelegate
                .getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int max_width = size.x;
        // A height of 0 means the height test in the sampling loop never stops it, so only the
        // device width limits sampling. For example, a 4320 pixel wide image on a 1080 wide screen
        // samples by 2 and decodes 2160 wide.
        int max_height = 0;
        return BitmapTransformer.getSizedBitmap(path, max_width, max_height);
    }

    /**
     * Transforms a rotated bitmap to a normalized rotation
     */
    public static void normalizeImageRotation(String path, int desired_width, int desired_height) {

        // Files whose orientation already reads as 0 are left untouched, so running this again on
        // its own output does nothing.
        if (getRotation(path) != 0) {

            Bitmap bitmap = getSizedBitmap(path, desired_width, desired_height);
            if (bitmap == null) {
                return;
            }

            try {

                FileOutputStream out = new FileOutputStream(path);
                // The file is overwritten with a possibly downsampled JPEG at quality 90.
                // Bitmap.compress writes no EXIF data, so the saved image carries its rotation in
                // the pixels only.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                CCLogger.error(TAG, "normalizeImageRotation", "failed to save camera picture", e);
            }
        }
    }
}
