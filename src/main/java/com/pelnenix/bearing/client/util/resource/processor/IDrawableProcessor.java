package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pelnenix.bearing.client.util.resource.drawable.PendingLoadableState;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Turns the bitmaps of a loadable into the drawable shown for it.
 */
public interface IDrawableProcessor {

    /**
     * @return the drawable made of the bitmaps, or null if none could be made
     */
    Drawable process(ILoadable loadable, Bitmap[] argv, Resources res);

    /**
     * @return a drawable made of the given (placeholder) bitmaps that remembers the pending load in state;
     * it is an {@link com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable}
     */
    Drawable getAsyncDrawable(Bitmap[] argv, Resources res, PendingLoadableState state);
}
