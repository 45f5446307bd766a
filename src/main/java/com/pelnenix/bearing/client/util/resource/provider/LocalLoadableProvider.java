/*
 * Turns loadables already on the device into drawables. bitmapFromLoadable decodes each one: by
 * resource id when there is no path, through the AssetManager for bundled assets, and from the
 * file path otherwise. The processor then builds the drawable from those bitmaps. Decoded bitmaps
 * go into the retained fragment's LruCache under a key of path or resource id plus target size, so
 * later loads skip decoding. The context, handler and callback are held only weakly, the
 * application context stands in when the given one is gone, and outcomes are reported on the
 * loadable through didStartLoad, didFinishLoad and didFailLoad.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ArrayLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Provides the drawables of loadables that are already on the device: drawable resources, bundled
 * assets and downloaded files. Decoded bitmaps are kept in the screen's shared cache, if it has one.
 */
public class LocalLoadableProvider implements ILoadableProvider {
    private static final String TAG = LocalLoadableProvider.class.getSimpleName();

    /**
     * Weak so the provider does not keep a screen alive; getContext falls back to the application
     * context.
     */
    private WeakReference<Context> context;
    /**
     * May be null, and then every call decodes afresh.
     */
    private final BitmapsCacheRetainFragment cache;
    private WeakReference<ILoadableHandler> handler;
    private WeakReference<IProviderCallback> callback;

    /**
     * A provider without a cache, decoding with the application's resources.
     */
    public LocalLoadableProvider() {
        // A null context gives an empty reference, so getContext always uses the application
        // context.
        this(null, null);
    }

    public LocalLoadableProvider(Context context, BitmapsCacheRetainFragment cache) {
        this.context = new WeakReference<Context>(context);
        this.cache = cache;
    }

    private Context getContext() {
        Context ctx = context != null ? context.get() : null;
        return ctx != null ? ctx : ApplicationDelegate.getContext();
    }

    @Override
    public boolean canProvideBitmap(ILoadable loadable, IDrawableProcessor processor) {
        // Only loadables already present locally qualify; for an ArrayLoadable that means every
        // non-null member exists.
        return loadable != null && loadable.exists();
    }

    @Override
    public boolean canLoadViewLater(View view) {
        // local loads are done at once
        return true;
    }

    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        Context ctx = getContext();
        // Without a processor or any context there is nothing to decode with.
        if (loadable == null || processor == null || ctx == null) {
            return null;
        }

        Bitmap[] bitmaps;
        // Each member is decoded separately; a null member or a failed decode leaves a null slot,
        // and the processor has to cope with the gaps.
        if (loadable instanceof ArrayLoadable) {
            ILoadable[] loadables = ((ArrayLoadable) loadable).getLoadables();
            bitmaps = new Bitmap[loadables.length];
            for (int i = 0; i < loadables.length; i++) {
                bitmaps[i] = loadables[i] != null ? bitmapFromLoadable(loadables[i], true) : null;
            }
        } else {
            // A single loadable that fails to decode is reported as failed and is never reported
            // as started.
            Bitmap bitmap = bitmapFromLoadable(loadable, true);
            if (bitmap == null) {
                loadable.didFailLoad(true);
                return null;
            }
            bitmaps = new Bitmap[]{bitmap};
        }

        // Started is reported only after decoding, just before the processor runs; success means
        // the processor returned a drawable.
        loadable.didStartLoad(true);
        Drawable drawable = processor.process(loadable, bitmaps, ctx.getResources());
        if (drawable != null) {
            loadable.didFinishLoad(true);
        } else {
            loadable.didFailLoad(true);
        }
        return drawable;
    }

    @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        // The view is ignored: local loads finish synchronously and the drawable is returned at
        // once.
        return load(loadable, processor);
    }

    /**
     * Decodes the bitmap of a loadable found on the device.
     *
     * @param loadable a bundled asset, a downloaded file or (without a path) a drawable resource
     * @param sampled  true to decode no larger than the loadable's target size, if it has one
     * @return the bitmap, or null if it could not be read
     */
    public Bitmap bitmapFromLoadable(ILoadable loadable, boolean sampled) {
        if (loadable == null) {
            return null;
        }
        // The cache is checked first; a recycled bitmap cannot be drawn, so it is decoded again
        // rather than returned.
        String key = cacheKey(loadable, sampled);
        LruCache<String, Bitmap> bitmapCache = cache != null ? cache.getBitmapCache() : null;
        if (bitmapCache != null && key != null) {
            Bitmap cached = bitmapCache.get(key);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }

        Bitmap bitmap = null;
        try {
            // No path means a drawable resource decoded by id; sampling applies only to images
            // that have a path.
            if (loadable.getAssetPath() == null) {
                bitmap = decodeResource(loadable.getId());
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Two passes: a bounds-only decode reads the image size without allocating pixels,
                // then the real decode uses the computed sample size.
                if (sampled && loadable instanceof SizedLoadable) {
                    SizedLoadable sized = (SizedLoadable) loadable;
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    decode(loadable, bounds);
                    options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, sized.getWidth(), sized.getHeight());
                }
                bitmap = decode(loadable, options);
            }
        } catch (OutOfMemoryError e) {
            // Out of memory is logged, a collection is requested and null is returned, so callers
            // see an ordinary decode failure.
            CCLogger.error(TAG, "bitmapFromLoadable", "out of memory decoding " + loadable);
            System.gc();
            return null;
        }

        // Only successful decodes with a usable key are cached.
        if (bitmap != null && bitmapCache != null && key != null) {
            bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    private Bitmap decode(ILoadable loadable, BitmapFactory.Options options) {
        // Non-bundled paths are absolute file paths; bundled ones are relative to the app's
        // assets.
        if (!loadable.isBundled()) {
            return BitmapFactory.decodeFile(loadable.getAssetPath(), options);
        }
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }
        // try-with-resources closes the asset stream even when decoding fails; a missing asset is
        // logged and yields null.
        try (InputStream in = ctx.getAssets().open(loadable.getAssetPath())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            CCLogger.warn(TAG, "decode", "no bundled asset at " + loadable.getAssetPath());
            return null;
        }
    }

    private Bitmap decodeResource(int resId) {
        Context ctx = getContext();
        if (ctx == null || resId == 0) {
            return null;
        }
        Resources res = ctx.getResources();
        // BitmapFactory returns null for resources that are not bitmaps, such as vectors, and
        // those are drawn into a bitmap below.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap != null) {
            return bitmap;
        }
        // not a bitmap resource (a vector or other drawable): draw it into a bitmap
        Drawable drawable;
        try {
            drawable = res.getDrawable(resId, ctx.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size cannot be sized into a bitmap, so it yields null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * @return the largest power of two that keeps the decoded image at least as large as the target
     */
    static int sampleSize(int width, int height, int targetWidth, int targetHeight) {
        int sampleSize = 1;
        // A missing target size means no downsampling.
        if (targetWidth <= 0 || targetHeight <= 0) {
            return sampleSize;
        }
        // Doubles while both halved sides stay at least the target. Example: for a 1000x800 image
        // and a 200x200 target, 2 gives 500x400 and 4 gives 250x200, but 8 would give 125x100,
        // below the target, so the result is 4.
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static String cacheKey(ILoadable loadable, boolean sampled) {
        String base;
        if (loadable.getAssetPath() != null) {
            base = loadable.getAssetPath();
        } else if (loadable.getId() != 0) {
            base = "res:" + loadable.getId();
        } else {
            // A loadable with neither path nor id, such as an ArrayLoadable, gets no key and is
            // never cached.
            return null;
        }
        // The size is part of the key, so the same file decoded unsampled or at another target
        // size gets a separate cache entry.
        if (sampled && loadable instanceof SizedLoadable) {
            base += "@" + ((SizedLoadable) loadable).getWidth() + "x" + ((SizedLoadable) loadable).getHeight();
        }
        return base;
    }

    @Override
    public void setHandler(ILoadableHandler handler) {
        this.handler = new WeakReference<ILoadableHandler>(handler);
    }

    @Override
    public void setCallback(IProviderCallback callback) {
        this.callback = new WeakReference<IProviderCallback>(callback);
    }

    @Override
    public void onFinish() {
        // The references are dropped, not cleared, so later lookups of the handler or callback
        // find null.
        handler = null;
        callback = null;
    }
}
