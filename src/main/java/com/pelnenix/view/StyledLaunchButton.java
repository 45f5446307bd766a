package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.util.DrawableTintingUtil;
import com.pelnenix.view.util.ImageSource;

import java.io.File;

/**
 * A launch area button: its label under its icon. The icon is loaded from an {@link ImageSource};
 * while it loads, or if it cannot be had, the fallback loadable (a bundled icon) is shown.
 */
public class StyledLaunchButton extends AppCompatTextView implements IThemeable {

    private ILoadable fallbackLoadable;
    private ImageSource imageSource;
    private Drawable themedImage;
    private boolean remoteShown;

    public StyledLaunchButton(Context context) {
        super(context);
    }

    public StyledLaunchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledLaunchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFallbackLoadable(ILoadable fallbackLoadable) {
        this.fallbackLoadable = fallbackLoadable;
    }

    /**
     * Shows the fallback icon and loads the icon of the image source in its place.
     */
    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
        // Cleared so that a fallback load for this source can show. A remote icon from an earlier
        // source no longer counts.
        remoteShown = false;
        // Cancels the icon load still pending for this view. A late result from the previous
        // source then cannot replace this source's icons.
        Glide.with(this).clear(this);
        loadFallback();
        // With no URL only the fallback is shown, and remoteShown stays false.
        if (imageSource != null && !TextUtils.isEmpty(imageSource.getAssetUrl())) {
            Glide.with(this).load(imageSource.getAssetUrl()).into(new IconTarget());
        }
    }

    private void loadFallback() {
        ILoadable fallback = fallbackLoadable;
        if (fallback == null) {
            return;
        }
        // Without an asset path the fallback is a drawable resource. Id 0 means none, and the
        // current image is left as it is.
        if (TextUtils.isEmpty(fallback.getAssetPath())) {
            if (fallback.getId() != 0) {
                setThemedImage(DrawableTintingUtil.tintDrawable(fallback, getContext().getDrawable(fallback.getId())));
            }
            return;
        }
        Object model;
        if (fallback.isBundled()) {
            String path = fallback.getAssetPath().startsWith("/") ? fallback.getAssetPath().substring(1) : fallback.getAssetPath();
            model = Uri.parse("file:///android_asset/" + path);
        } else {
            // A path that is not bundled is read as a file on the device.
            model = new File(fallback.getAssetPath());
        }
        Glide.with(this).load(model).into(new FallbackTarget(fallback));
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        themedImage = drawable;
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    public Drawable getThemedImage() {
        return themedImage;
    }

    @Override
    public void refreshThemeValues() {
        // Re-applies the stored drawable, so theme changes need the drawable kept in themedImage.
        setCompoundDrawablesWithIntrinsicBounds(null, themedImage, null, null);
    }

    /**
     * Puts the icon of the image source above the label.
     */
    private class IconTarget extends CustomViewTarget<StyledLaunchButton, Drawable> {

        IconTarget() {
            super(StyledLaunchButton.this);
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // Set before the icon is shown, so a fallback that finishes later leaves it in place.
            remoteShown = true;
            setThemedImage(resource);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // keep the fallback icon
        }

        @Override
        protected void onResourceCleared(Drawable placeholder) {
            // Glide has taken the resource back, so the placeholder replaces it.
            setThemedImage(placeholder);
        }
    }

    /**
     * Puts the fallback icon above the label, tinted as its loadable says, unless the icon of the
     * image source came first.
     */
    private class FallbackTarget extends CustomTarget<Drawable> {
        private final ILoadable loadable;

        FallbackTarget(ILoadable loadable) {
            this.loadable = loadable;
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // The fallback and the remote icon load in no fixed order. A fallback is dropped if
            // the remote icon came first, or if another fallback loadable has been set since
            // (compared by identity).
            if (!remoteShown && loadable == fallbackLoadable) {
                setThemedImage(DrawableTintingUtil.tintDrawable(loadable, resource));
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }
}
