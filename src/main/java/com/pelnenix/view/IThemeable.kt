package com.pelnenix.view

import android.graphics.drawable.Drawable

/**
 * A view that takes its colours and images from the event's theme.
 */
interface IThemeable {

    /**
     * Reads the theme's values again and redraws the view with them.
     */
    fun refreshThemeValues()

    fun setThemedImage(image: Drawable?)

    /**
     * The themed image shown, or null if the view shows none.
     */
    val themedImage: Drawable?
        get() = null
}
