/*
 * A floating action button that tints its background with the button colour resource. It does so
 * on construction and again on each theme refresh, but not in the layout editor. Its themed image
 * is simply the drawable it shows.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnenix.bearing.R;

/**
 * A floating action button in the (themed) button colour.
 */
public class StyledFloatingActionButton extends FloatingActionButton implements IThemeable {

    public StyledFloatingActionButton(Context context) {
        super(context);
        // Each constructor applies the tint at once, so the button has the themed colour before it
        // is first drawn.
        refreshThemeValues();
    }

    public StyledFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshThemeValues();
    }

    public StyledFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        // In the layout editor the button keeps its default tint.
        if (isInEditMode()) {
            return;
        }
        setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_button_color)));
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public Drawable getThemedImage() {
        // Returns whatever drawable is shown, including one set through setImageDrawable directly
        // rather than setThemedImage.
        return getDrawable();
    }
}
