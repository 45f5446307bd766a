/*
 * Reads the highlightable flag and the background attribute from XML and passes an
 * attribute-to-key map to StyleManager. It keeps the style values StyleManager returns and applies
 * them through StyleManager once inflation ends and on each refresh. The one-argument constructor
 * reads no attributes, so styleValues stays null there.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A LinearLayout whose background is a (themed) colour resource; a highlightable one shows the
 * highlight colour while pressed, focused or selected.
 */
public class StyledLinearLayout extends LinearLayout implements IThemeable {

    protected SparseArray<Integer> styleValues;
    private boolean highlightable;

    public StyledLinearLayout(Context context) {
        super(context);
    }

    public StyledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleAttributes(attrs, context);
    }

    public StyledLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleAttributes(attrs, context);
    }

    protected void initStyleAttributes(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledLinearLayout);
        // False when the attribute is absent from the XML.
        highlightable = a.getBoolean(R.styleable.StyledLinearLayout_styledLinearA1Highlightable, false);
        SparseArray<Integer> attrMap = new SparseArray<Integer>();
        // Pairs the styleable index of the background attribute with the BACKGROUND key.
        // StyleManager.initializeStyle gets this map together with the typed array.
        attrMap.put(R.styleable.StyledLinearLayout_styledLinearA0Background, StyleConstants.BACKGROUND);
        styleValues = StyleManager.initializeStyle(getContext(), a, this, attrMap);
    }

    public boolean getHighlightable() {
        return highlightable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Themed once inflation ends rather than in the constructor. A layout created in code is
        // never inflated, so it is not themed until refreshThemeValues is called.
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        StyleManager.loadTheme(this, styleValues);
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        // Replaces the background, including any colour the theme applied, until the next refresh
        // applies the style values again.
        setBackground(drawable);
    }
}
