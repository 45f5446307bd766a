package com.pelnenix.view.glide;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads a drawable into an image view, tinting the placeholder and error drawables with a colour,
 * and the loaded image too if asked.
 */
public class TintableTarget extends DrawableImageViewTarget {

    private final boolean tintResource;
    private final int tintColor;

    /**
     * @param view         the view to show the drawables in
     * @param tintResource true to tint the loaded image as well
     * @param tintColorRes the colour to tint with
     */
    public TintableTarget(ImageView view, boolean tintResource, @ColorRes int tintColorRes) {
        super(view);
        this.tintResource = tintResource;
        this.tintColor = ContextCompat.getColor(view.getContext(), tintColorRes);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(tint(placeholder));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(tint(errorDrawable));
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        super.onResourceReady(tintResource ? tint(resource) : resource, transition);
    }

    private Drawable tint(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
