package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.provider.ILoadableProvider;
import com.pelnenix.exception.OutOfMemoryException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An implementation of the {@link BitmapHandler} used when supporting ListViews and asynchronous handlers.
 * Adds support for pausing the handler - uses the set default drawable in place of async loads
 *
 */
public class ListBitmapHandler extends BitmapHandler implements IProviderCallback {
    private static final String TAG = ListBitmapHandler.class.getSimpleName();
    Bitmap _defaultBitmap;
    AtomicBoolean _paused = new AtomicBoolean();

    /**
     * Creates a new ListBitmapHandler with the provided ResLoadable default
     *
     * @param defaultLoadable, default drawable to be used if desired bitmap is not found.
     */
    public ListBitmapHandler(ResLoadable defaultLoadable) {
        super(defaultLoadable);
    }

    /**
     * Returns whether load requests are paused
     *
     * @return true if load requests are paused
     */
    public boolean isPaused() {
        return _paused.get();
    }

    /**
     * Adds a new IBitmapProvider to handle the given IAssets connected to a View.
     * This handler is set as the provider's callback.
     *
     * @param provider the ILoadableProvider to add
     */
    @Override
    public void addProvider(ILoadableProvider provider) {
        super.addProvider(provider);
        provider.setCallback(this);
    }

    /**
     * Loads an ILoadable drawable for the supplied component View
     * Returns a drawable or pending drawable if one does not exist.
     *
     * @param loadable to load
     * @param view     the View on which to load the drawable
     * @return the resulting object should be a BitmapDrawable or Drawable - if the drawable doesn't
     * exist the pending graphic will instead
     */
    @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        if (processor == null) {
            processor = getDefaultProcessor();
        }
        Drawable drawable = null;
        if (!_paused.get()) {
            drawable = super.load(loadable, view, processor);
        }
        if (drawable == null) {
            drawable = super.load(getDefault(), processor);
        }
        return drawable;
    }

    /**
     * Loads an image record drawable for the supplied component view
     * Returns a drawable or pending drawable if one does not exist.
     *
     * @param loadable to load
     * @return the resulting object should be a BitmapDrawable or Drawable - if the drawable doesn't
     * exist the pending graphic will be instead
     */
    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        if (processor == null) {
            processor = getDefaultProcessor();
        }
        Drawable drawable = null;
        if (!_paused.get()) {
            drawable = super.load(loadable, processor);
        }
        if (drawable == null) {
            drawable = super.load(getDefault(), processor);
        }
        return drawable;
    }

    /* (non-Javadoc)
     * @see java.io.Closeable#close()
     */
    public void close() throws IOException {
        super.close();
        _defaultBitmap = null;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.resource.handler.IProviderCallback#getDefaultBitmap(android.content.Context, ILoadable)
     */
    public Bitmap getDefaultBitmap(Context context, ILoadable loadable) {
        int defaultID = 0;
        if (loadable instanceof PendingLoadable) {
            PendingLoadable pending = (PendingLoadable) loadable;
            ILoadable fallback = pending.getFallback();
            if (fallback instanceof ResLoadable) {
                defaultID = pending.getFallback().getId();
                if (defaultID > 0) {
                    Bitmap bmp = null;
                    try {
                        bmp = BitmapFactoryInstrumentation.decodeResource(context.getResources(), defaultID);
                        return bmp;
                    }
                    catch (OutOfMemoryError e) {
                        CCLogger.error(TAG, "getDefaultBitmap decode ResLoadable fallbackId = " + defaultID,
                                " Skipping decode resource - out of memory.", new OutOfMemoryException(e));
                        System.gc();
                        return null;
                    }
                }
            } else if (fallback != null && fallback.exists()) {
                if (load(fallback, null) instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) load(fallback, null);
                    if (bd != null) {
                        return bd.getBitmap();
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        else {
            defaultID = 0;
        }

        if (getDefault() != null) {
            defaultID = getDefault().getId();
        }

        if (_defaultBitmap == null) {
            try {
                _defaultBitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), defaultID);
            }
            catch (OutOfMemoryError e) {
                CCLogger.error(TAG, "getDefaultBitmap decode defaultBitmap fallbackId = " + defaultID,
                        "Skipping decode resource - out of memory.", new OutOfMemoryException(e));
                System.gc();
                _defaultBitmap = null;
            }
        }
        return _defaultBitmap;
    }

}
