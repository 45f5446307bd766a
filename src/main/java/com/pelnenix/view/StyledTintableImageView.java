package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.view.util.DrawableTintingUtil;
import com.pelnenix.view.util.ImageSource;

/**
 * An icon loaded from an {@link ImageSource} and tinted with a (themed) colour resource: the grey of
 * the icon art becomes that colour. When the remote image cannot be had, the drawable resource named
 * after the icon is shown, if there is one.
 */
public class StyledTintableImageView extends AppCompatImageView implements IThemeable {

    private int tintColorRes;
    private ImageSource imageSource;
    private Drawable themedImage;

    public StyledTintableImageView(Context context) {
        super(context);
    }

    public StyledTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param colorRes the colour resource to tint the icon with, 0 for none
     */
    public void setTintColorRes(int colorRes) {
        this.tintColorRes = colorRes;
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    /**
     * Loads the image of the image source.
     */
    public void loadImage() {
        if (imageSource == null) {
            return;
        }
        // The result replaces the image in any case. There is no fallback until the load fails.
        Glide.with(this).load(imageSource.getAssetUrl()).into(new CustomViewTarget<StyledTintableImageView, Drawable>(this) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                setThemedImage(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On failure the drawable resource named after the icon is used; null clears the
                // image.
                setThemedImage(iconDrawable());
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
                // The cleared resource is dropped, so refreshThemeValues cannot show it again.
                themedImage = null;
                setImageDrawable(placeholder);
            }
        });
    }

    private Drawable iconDrawable() {
        if (imageSource == null || TextUtils.isEmpty(imageSource.getIconName())) {
            return null;
        }
        // getIdentifier gives 0 when the package has no drawable of that name.
        int id = getResources().getIdentifier(imageSource.getIconName(), "drawable", getContext().getPackageName());
        return id != 0 ? getContext().getDrawable(id) : null;
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        // Mutated so that tinting changes only this copy, not the state shared by other users of
        // the same resource.
        themedImage = drawable != null ? drawable.mutate() : null;
        refreshThemeValues();
    }

    @Override
    public Drawable getThemedImage() {
        return themedImage;
    }

    @Override
    public void refreshThemeValues() {
        // No tint when there is no colour (0) or in the layout editor. The drawable is still set.
        if (themedImage != null && tintColorRes != 0 && !isInEditMode()) {
            // Cleared first so that tinting again on a theme change starts from the untinted art.
            themedImage.clearColorFilter();
            DrawableTintingUtil.tintDrawable(themedImage, DrawableTintingUtil.MIDDLE_GRAY, getResources().getColor(tintColorRes));
        }
        setImageDrawable(themedImage);
    }
}
