/*
 * Builds a ConstraintLayout whose background can be themed: the constructor reads styled
 * attributes and hands them to StyleManager, which returns stored style values, and
 * onFinishInflate applies them through StyleManager.loadTheme. Reads and writes of the themed
 * image both go through the view background.
 */
package com.pelnenix.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnenix.bearing.R
import com.pelnenix.view.util.StyleConstants
import com.pelnenix.view.util.StyleManager

class StyledConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle), IThemeable {

    //region "Properties" type members/fields
    var styleValues: SparseArray<Int>
    //endregion

    //region "Initialization" methods

    init {
        val stylePropertyIndexEntries = SparseArray<Int>()
        // Attribute index 0 of the styleable array is tied to the background style property.
        stylePropertyIndexEntries.put(0, StyleConstants.BACKGROUND)

        val attributeName = R.styleable.StyledConstraintLayout
        val typedArray = context.obtainStyledAttributes(attrs, attributeName)
        // These values are kept so refreshThemeValues can apply the theme again later.
        this.styleValues =
            StyleManager.initializeStyle(
                this.context,
                typedArray,
                this,
                stylePropertyIndexEntries
            )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The theme is applied only once inflation has finished.
        this.refreshThemeValues()
    }

    //endregion

    //region "Theming" methods

    override fun refreshThemeValues() {
        val isInEditMode = this.isInEditMode
        // The theme is not loaded in the layout editor preview.
        if (!isInEditMode) {
            this.styleValues?.also { StyleManager.loadTheme(this, it) }
        }
    }

    override fun setThemedImage(image: Drawable?) {
        this.background = image
    }

    override val themedImage: Drawable?
        get() = this.background

    //endregion
}
