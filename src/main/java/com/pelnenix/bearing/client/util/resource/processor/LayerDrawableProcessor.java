/*
 * Turns an array of bitmaps into one drawable for progress-style views. Each bitmap is converted
 * with the inherited bitmapToDrawable, and failed conversions are skipped. The remaining drawables
 * become either a single drawable or a LayerDrawable whose layers carry the background,
 * secondaryProgress and progress ids.
 */
package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class LayerDrawableProcessor extends SingleDrawableProcessor {

    private static final String TAG = LayerDrawableProcessor.class.getSimpleName();

    @Override
    public Drawable process(ILoadable loadable, Bitmap[] argv,Resources res) {
        // An empty array returns null before any conversion is tried.
        if (argv.length == 0) {
            CCLogger.warn(TAG, "process", "no bitmaps in " + ArrayUtils.toString(argv));
            return null;
        }

        List<Drawable> layers = new ArrayList<Drawable>();
        for (Bitmap bitmap : argv) {
            // bitmapToDrawable runs twice for each bitmap: once as a check, then again for the
            // drawable that is actually added.
            if (this.bitmapToDrawable(loadable,bitmap,res) != null)
                layers.add(this.bitmapToDrawable(loadable,bitmap,res));
            else
                CCLogger.warn(TAG, "process", "null bitmap");
        }

        // The result is null when every conversion failed.
        if (layers.size() == 0) {
            CCLogger.warn(TAG, "process: failed to process drawable for bitmaps=" + ArrayUtils.toString(argv));
            return null;
        }

        if (layers.size() == 1) {
            CCLogger.warn(TAG, "process", "returning single drawable");
            return layers.get(0);
        }

        // with two layers, the first one is repeated so the last one gets the progress id
        if (layers.size() == 2) {
            // iterator().next() is the first layer. Example: [A, B] becomes [A, A, B], so B
            // reaches index 2 and gets the progress id.
            layers.add(1, layers.iterator().next());
        }

        LayerDrawable ld = new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
        ld.setId(0, android.R.id.background);
        // By this point the list holds at least three layers, so both ids are assigned. Layers
        // beyond index 2 keep no id.
        if (layers.size() > 1) {
            ld.setId(1, android.R.id.secondaryProgress);
        }
        if (layers.size() > 2) {
            ld.setId(2, android.R.id.progress);
        }
        return ld;
    }
}
