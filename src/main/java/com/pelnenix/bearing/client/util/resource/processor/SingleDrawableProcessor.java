package com.pelnenix.bearing.client.util.resource.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable;
import com.pelnenix.bearing.client.util.resource.drawable.PendingLoadableState;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.util.DrawableTintingUtil;

/**
 * Makes a bitmap drawable of the first bitmap, tinted if the loadable asks for it.
 */
public class SingleDrawableProcessor implements IDrawableProcessor {

    @Override
    public Drawable process(ILoadable loadable, Bitmap[] argv, Resources res) {
        if (argv == null || argv.length == 0) {
            return null;
        }
        return bitmapToDrawable(loadable, argv[0], res);
    }

    @Override
    public Drawable getAsyncDrawable(Bitmap[] argv, Resources res, PendingLoadableState state) {
        Bitmap bitmap = argv != null && argv.length > 0 ? argv[0] : null;
        return new AsyncBitmapDrawable(res, bitmap, state);
    }

    /**
     * @return a drawable of the bitmap, tinted for the loadable; null for a null bitmap
     */
    protected Drawable bitmapToDrawable(ILoadable loadable, Bitmap bitmap, Resources res) {
        if (bitmap == null) {
            return null;
        }
        return DrawableTintingUtil.tintDrawable(loadable, new BitmapDrawable(res, bitmap));
    }

    /**
     * The placeholder shown while the image of a pending load is fetched.
     */
    static class AsyncBitmapDrawable extends BitmapDrawable implements IAsyncDrawable {
        private final PendingLoadableState state;

        AsyncBitmapDrawable(Resources res, Bitmap bitmap, PendingLoadableState state) {
            super(res, bitmap);
            this.state = state;
        }

        @Override
        public PendingLoadableState getPendingLoadableState() {
            return state;
        }
    }
}
