package com.pelnenix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose image and tint follow the theme: the tint is a colour resource, read again
 * from the (themed) resources each time the theme values are refreshed.
 */
public class StyledImageView extends AppCompatImageView implements IThemeable {

    private int tintColorRes = 0;
    private Drawable themedImage;

    public StyledImageView(Context context) {
        super(context);
    }

    public StyledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param colorRes the colour resource to tint the image with, 0 for none
     */
    public void setTint(int colorRes) {
        this.tintColorRes = colorRes;
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        this.themedImage = drawable;
        setImageDrawable(drawable);
    }

    @Override
    public Drawable getThemedImage() {
        return themedImage;
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        if (themedImage != null && getDrawable() != themedImage) {
            setImageDrawable(themedImage);
        }
        if (tintColorRes != 0) {
            setColorFilter(getResources().getColor(tintColorRes), PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }
}
