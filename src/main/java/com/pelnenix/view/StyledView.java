/*
 * Reads its background attribute from XML and passes it to StyleManager, which returns the style
 * values each refresh applies to the background. Unlike StyledLinearLayout, it applies them as
 * soon as the attributes are read, inside the constructor, not after inflation.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A plain view (a divider, a bar) whose background is a (themed) colour resource.
 */
public class StyledView extends View implements IThemeable {

    /**
     * Null for a view built with the one-argument constructor, which reads no attributes.
     */
    protected SparseArray<Integer> styleValues;

    public StyledView(Context context) {
        super(context);
    }

    public StyledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleAttributes(attrs, context);
    }

    public StyledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleAttributes(attrs, context);
    }

    protected void initStyleAttributes(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledView);
        SparseArray<Integer> attrMap = new SparseArray<Integer>();
        attrMap.put(R.styleable.StyledView_styledViewBackground, StyleConstants.BACKGROUND);
        styleValues = StyleManager.initializeStyle(getContext(), a, this, attrMap);
        // Runs during construction, so the background is themed before the view is attached. A
        // subclass overriding refreshThemeValues would see its own fields still unset at this
        // point.
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        // Refreshes only the background, through a different StyleManager call from
        // StyledLinearLayout's loadTheme.
        StyleManager.refreshBackgroundForView(this, styleValues);
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        setBackground(drawable);
    }
}
