package com.pelnenix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.DrawableTintingUtil;

import java.lang.ref.SoftReference;

/**
 * An Android {@link android.widget.ImageView} that can be loaded using a {@link com.pelnenix.bearing.client.util.resource.loadable.ILoadable}
 * reference.
 *
 */
public class LoadableImageView extends ImageView implements IThemeable {
    private static final String TAG = LoadableImageView.class.getSimpleName();

    ILoadable loadable;
    ILoadable activeLoadable;
    SoftReference<ILoadableHandler> handler; // bitmapHandler

    /**
     * Constructor to use when creating the view programmatically
     * @param context the current Context of the application
     */
    public LoadableImageView(Context context) {
        this(context, null);
    }

    /**
     * This constructor is used when inflating this view from xml
     * @param context the current Context of the application
     * @param attrs the information used to display this view as defined in xml
     */
    public LoadableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor to use when inflating this view from xml with a default style
     * @param context the current Context of the application
     * @param attrs the information used to display this view as defined in xml
     * @param defStyle the desired style for all elements of this view
     */
    public LoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Displays whatever the {@link com.pelnenix.bearing.client.util.resource.loadable.ILoadable} references
     *
     * @param loadable the image to display
     * @return false when the image couldn't be loaded, otherwise the result of the load
     */
    public boolean load(ILoadable loadable) {
        this.loadable = loadable;
        if (loadable == null) {
            return false;
        }

        // Determine if the loadable is a resource loadable
        if (loadable instanceof ResLoadable) {
            try {
                final Drawable image = getResources().getDrawable(loadable.getId());
                tintDrawable(image);
                setImageDrawable(image);
            } catch (Resources.NotFoundException exception) {
                CCLogger.warn(TAG, "load", "Unable to load resource for loadable = " + loadable);
                return false; // Failure!
            }
        } else if (loadable.isBundled()) {
            return ImageLoader.loadImageFromAssetsFolder(this, loadable);
        } else {
            return ImageLoader.loadImage(
                    new LoadableImageTarget(),
                    loadable,
                    new ImageLoader.Options() {{
                        fitCenter = true;
                    }});
        }

        return true;
    }

    /**
     * Tints the passed in {@link Drawable} if the {@link ILoadable} says it should be tinted
     * @param drawable {@link Drawable} in question
     */
    private void tintDrawable(Drawable drawable) {
        if (loadable.isTinted()) {
            drawable.setColorFilter(loadable.getThemedTintColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Sets the {@link com.pelnenix.bearing.client.util.resource.loadable.ILoadable}
     * to make the {@link Drawable} of this class
     *
     * @param loadableImage the image to set this {@link ImageView} to
     */
    public void setLoadable(ILoadable loadableImage) {
        this.loadable = loadableImage;
        activeLoadable = null;
        refreshThemeValues(true);
    }

    /**
     * Gets the {@link com.pelnenix.bearing.client.util.resource.loadable.ILoadable}
     * that references the current {@link Drawable} of the parent {@link ImageView}
     *
     * @return the {@link ILoadable} that references the current {@link Drawable} of the {@link ImageView}
     */
    public ILoadable getLoadable() {
        return loadable;
    }

    /**
     * Sets the {@link com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler} for this ImageView
     * @param handler the {@link com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler} to add
     */
    public void setBitmapHandler(ILoadableHandler handler) {
        this.handler = new SoftReference<ILoadableHandler>(handler);
    }

    /**
     * Gets the {@link com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler} for this ImageView
     * @return the {@link com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler} for this ImageView
     */
    public ILoadableHandler getBitmapHandler() {
        return handler != null ? handler.get() : null;
    }

    /*
    Object overrides
     */

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        final String s = getLoadable() != null ? getLoadable().toString() : "null";
        sb.append("loadable=").append(s).append("}");
        return super.toString() + sb.toString();
    }

    /*
    IThemeable overrides
     */
    @Override
    public void refreshThemeValues() {
        refreshThemeValues(false);
    }

    /**
     * Updates this {@link LoadableImageView} instance to use whatever the current
     * {@link com.pelnenix.bearing.client.util.resource.loadable.ILoadable} instance says it should be
     */
    public void refreshThemeValues(boolean forceRefresh) {
        ILoadableHandler bitmapHandler = getBitmapHandler();
        if (bitmapHandler == null)
            return;

        if (getBitmapHandler() instanceof ListBitmapHandler) { // is a listview
            final ListBitmapHandler listBitmapHandler = ((ListBitmapHandler) getBitmapHandler());
            final ILoadable toCache = listBitmapHandler.isPaused() ? listBitmapHandler.getDefault() : loadable;

            // Update the image only when we need to
            Drawable previousDrawable = forceRefresh ? null : getDrawable();
            if (BitmapHandler.shouldReloadImage(previousDrawable, activeLoadable)) {
                setImageDrawable(getBitmapHandler().load(toCache, this, null));
            }

            activeLoadable = toCache;

        } else {
            activeLoadable = loadable;
            setImageDrawable(getBitmapHandler().load(loadable, this, null));
        }
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public Drawable getThemedImage() {
        return getDrawable();
    }

    /*
    Inner classes
     */
    private class LoadableImageTarget extends SimpleTarget<Drawable> {
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            Drawable tintedDrawable = DrawableTintingUtil.tintDrawable(loadable, resource);
            setImageDrawable(tintedDrawable);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // Try to load a fallback image
            if (errorDrawable == null && loadable instanceof PendingLoadable) {
                ILoadable fallbackLoadable = ((PendingLoadable) loadable).getFallback();
                if (fallbackLoadable != null) {
                    ImageLoader.loadImageFromAssetsFolder(LoadableImageView.this, fallbackLoadable);
                    return;
                }
            }

            super.onLoadFailed(errorDrawable);
        }
    }
}
