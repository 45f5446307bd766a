/*
 * Themes a Material TabLayout from XML attributes: the background, the tab text color and the
 * selected tab indicator color. The constructor sets a fixed elevation, reads the attributes
 * through StyleManager into styleValues and applies them at once. Each color is set only when its
 * key is present.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.pelnenix.bearing.R;
import com.pelnenix.util.RGBColor;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;
import com.google.android.material.tabs.TabLayout;

/**
 * Sets the theme for a TabLayout
 */
public class StyledTabLayout extends TabLayout implements IThemeable {

    protected SparseArray<Integer> styleValues;

    public StyledTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview nothing is read, so styleValues stays null and
        // refreshThemeValues does nothing.
        if (isInEditMode()) {
            return;
        }

        SparseArray<Integer> attrMap = new SparseArray<Integer>();

        // The keys are indices into the StyledTabLayout styleable.
        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(2, StyleConstants.TEXT_COLOR);
        attrMap.put(1, StyleConstants.TAB_INDICATOR_COLOR);
        setElevation(getResources().getDimension(R.dimen.app_bar_elevation));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledTabLayout);
        styleValues = StyleManager.initializeStyle(getContext(), a, this, attrMap);
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode() || styleValues == null) {
            return;
        }
        if (styleValues.get(StyleConstants.BACKGROUND) != null) {
            setBackgroundColor(getResources().getColor(styleValues.get(StyleConstants.BACKGROUND)));
        }

        if (styleValues.get(StyleConstants.TEXT_COLOR) != null) {
            int textColor = getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR));
            // Unselected tabs use the selected text color passed through RGBColor.adjustAlpha with
            // a factor of 0.7, so both states come from one attribute.
            int textColorUnselected = RGBColor.adjustAlpha(textColor, 0.7f);
            setTabTextColors(textColorUnselected, textColor);
        }

        if (styleValues.get(StyleConstants.TAB_INDICATOR_COLOR) != null) {
            setSelectedTabIndicatorColor(getResources().getColor(styleValues.get(StyleConstants.TAB_INDICATOR_COLOR)));
        }
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        // NOOP this widget doesn't support themed images
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }
}
