/*
 * Turns one or two bitmaps into a drawable through the inherited bitmapToDrawable, so each bitmap
 * is tinted for the loadable.
 */
package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Makes a state list of two bitmaps: the first for the normal state, the second (if any) for the
 * selected, pressed and checked states.
 */
public class StateListDrawableProcessor extends SingleDrawableProcessor {

    @Override
    public Drawable process(ILoadable loadable, Bitmap[] argv, Resources res) {
        if (argv == null || argv.length == 0) {
            return null;
        }
        Drawable unselected = bitmapToDrawable(loadable, argv[0], res);
        Drawable selected = argv.length > 1 ? bitmapToDrawable(loadable, argv[1], res) : null;
        // With no usable second bitmap, the plain first drawable (possibly null) is returned
        // instead of a one-state list.
        if (selected == null) {
            return unselected;
        }

        StateListDrawable drawable = new StateListDrawable();
        // A state list picks the first entry that matches, so the specific states come before the
        // empty default set; a default added first would match every state.
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_pressed}, selected);
        drawable.addState(new int[]{android.R.attr.state_checked}, selected);
        // If the first bitmap is null, the list has no default entry and shows nothing when the
        // view is not selected, pressed or checked.
        if (unselected != null) {
            drawable.addState(new int[]{}, unselected);
        }
        return drawable;
    }
}
