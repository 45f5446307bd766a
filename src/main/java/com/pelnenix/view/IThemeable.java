package com.pelnenix.view;

import android.graphics.drawable.Drawable;

/**
 * A view that takes its colours and images from the event's theme.
 */
public interface IThemeable {

    /**
     * Reads the theme's values again and redraws the view with them.
     */
    void refreshThemeValues();

    void setThemedImage(Drawable drawable);

    /**
     * @return the themed image shown, or null if the view shows none
     */
    default Drawable getThemedImage() {
        return null;
    }
}
