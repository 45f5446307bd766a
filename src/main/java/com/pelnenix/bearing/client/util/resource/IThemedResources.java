package com.pelnenix.bearing.client.util.resource;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * Resources whose images and colours may be replaced by the theme.
 */
public interface IThemedResources {

    /**
     * @return the themed image of the drawable resource, or the bundled one; a view gets an image
     * that must be downloaded first once it is there
     */
    Drawable getDrawable(int imageId, View view);

    Drawable getDrawable(ILoadable loadable, View view);

    /**
     * @return one drawable made of the loadables by the processor
     */
    Drawable getDrawable(ILoadable[] loadables, View view, IDrawableProcessor processor);

    /**
     * @return the loadable of the themed image of the drawable resource, or of the bundled one
     */
    ILoadable getLoadable(int id);

    /**
     * @return the themed colour of that name, 0 if the theme has none
     */
    int getColor(String name);
}
