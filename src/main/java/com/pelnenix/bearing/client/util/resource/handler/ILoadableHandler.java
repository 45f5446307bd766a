package com.pelnenix.bearing.client.util.resource.handler;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * Loads the drawable an {@link ILoadable} describes.
 */
public interface ILoadableHandler {

    /**
     * Loads the drawable for a view; a drawable that must be fetched first is handed to the view later.
     *
     * @param processor the processor that draws the bitmaps, or null for the default one
     */
    Drawable load(ILoadable loadable, View view, IDrawableProcessor processor);

    /**
     * Loads the drawable with no view to hand it to later.
     *
     * @param processor the processor that draws the bitmaps, or null for the default one
     */
    Drawable load(ILoadable loadable, IDrawableProcessor processor);

    /**
     * @return true if the loadable must be downloaded before it can be shown
     */
    boolean needsFetching(ILoadable loadable);
}
