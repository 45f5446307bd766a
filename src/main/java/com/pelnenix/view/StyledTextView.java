/*
 * A TextView that maps its XML theme attributes to style keys when constructed, then applies the
 * resulting values for background, text and link colors and compound drawables after inflation and
 * on each later refreshThemeValues call. StyleManager reads the attributes into styleValues and
 * handles the background and drawables, while the colors are set here. In the layout editor all
 * theming is skipped.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

public class StyledTextView extends TextView implements IThemeable
{
    /**
     * Holds the values StyleManager.initializeStyle returns, keyed by StyleConstants; stays null
     * in edit mode because the constructor returns before assigning it.
     */
    protected SparseArray<Integer> styleValues;
    
    public StyledTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        if(isInEditMode())
            return;

        // Initiating theme attrs
        SparseArray<Integer> keys = new SparseArray<Integer>();
        // Keys are styleable attribute indices; values are the StyleConstants keys that
        // refreshThemeValues later looks up in styleValues.
        keys.put(R.styleable.StyledTextView_background, StyleConstants.BACKGROUND);
        keys.put(R.styleable.StyledTextView_textColor, StyleConstants.TEXT_COLOR);
        keys.put(R.styleable.StyledTextView_linkColor, StyleConstants.LINK_COLOR);

        keys.put(R.styleable.StyledTextView_drawableLeft, StyleConstants.DRAWABLE_LEFT);
        keys.put(R.styleable.StyledTextView_drawableTop, StyleConstants.DRAWABLE_TOP);
        keys.put(R.styleable.StyledTextView_drawableRight, StyleConstants.DRAWABLE_RIGHT);
        keys.put(R.styleable.StyledTextView_drawableBottom, StyleConstants.DRAWABLE_BOTTOM);
        
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        styleValues = StyleManager.initializeStyle(this.getContext(), styledAttrs, this, keys);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Runs after the constructor, so styleValues is already filled when the first refresh
        // applies it.
        refreshThemeValues();
    }

    public void refreshThemeValues()
    {
        if(isInEditMode())
            return;

        if (styleValues != null)
        {
            // Refresh background
            StyleManager.refreshBackgroundForView(this, styleValues);

            // A missing key returns null, and the current color is left unchanged.
            if(styleValues.get(StyleConstants.TEXT_COLOR) != null)
                this.setTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));

            if(styleValues.get(StyleConstants.LINK_COLOR) != null)
                this.setLinkTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.LINK_COLOR)));

            // All four sides are replaced together, so a side with no value gets whatever
            // StyleManager.getImage returns for it; the call is skipped only when no side has a
            // value.
            if (((styleValues.get(StyleConstants.DRAWABLE_LEFT) != null)||
                (styleValues.get(StyleConstants.DRAWABLE_TOP) != null)||
                (styleValues.get(StyleConstants.DRAWABLE_RIGHT) != null)||
                (styleValues.get(StyleConstants.DRAWABLE_BOTTOM) != null)))
                setCompoundDrawablesWithIntrinsicBounds(
                        StyleManager.getImage(StyleConstants.DRAWABLE_LEFT, this, styleValues),
                        StyleManager.getImage(StyleConstants.DRAWABLE_TOP, this, styleValues),
                        StyleManager.getImage(StyleConstants.DRAWABLE_RIGHT, this, styleValues),
                        StyleManager.getImage(StyleConstants.DRAWABLE_BOTTOM, this, styleValues));

        }

    }

    /**
     * Returns null, and the setter ignores its argument.
     */
    public Drawable getThemedImage() {
        return null;
    }

    public void setThemedImage(Drawable drawable) { }
}
