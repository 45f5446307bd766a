/*
 * A RelativeLayout whose background comes from a themed drawable that can be tiled and tinted.
 * Constructors given attributes read the alpha, the tiled flag and a styleable-to-key map, and
 * StyleManager.initializeStyle turns these into styleValues. The context-only constructor reads
 * none of these, so styleValues stays null and tiled stays false. onFinishInflate and
 * refreshThemeValues pass the view and its map to StyleManager.loadTheme. setThemedImage applies
 * tiling and tint before setting the drawable as the background.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * Sets the background drawable of a RelativeLayout
 */
public class StyledRelativeLayout extends RelativeLayout implements IThemeable {

    /**
     * Values are resource ids keyed by StyleConstants; IMAGE_KEY and TINT_COLOR are used by
     * tintDrawable.
     */
    protected SparseArray<Integer> styleValues;
    /**
     * When true, a bitmap background repeats on both axes instead of stretching.
     */
    protected boolean tiled;

    public StyledRelativeLayout(Context context) {
        super(context);
    }

    public StyledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleAttributes(attrs, context);
    }

    public StyledRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleAttributes(attrs, context);
    }

    protected void initStyleAttributes(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledRelativeLayout);
        // Without a TypedArray, the alpha, the tiled flag and the style map are all left at their
        // defaults.
        if (a == null) {
            return;
        }
        tiled = a.getBoolean(2, false);
        SparseArray<Integer> attrMap = new SparseArray<Integer>();
        // Keys are StyledRelativeLayout styleable indices; index 0 is read as alpha and index 2 as
        // the tiled flag.
        attrMap.put(1, StyleConstants.BACKGROUND);
        attrMap.put(4, StyleConstants.IMAGE_KEY);
        attrMap.put(3,  StyleConstants.TINT_COLOR);

        initAlpha(a);
        styleValues = StyleManager.initializeStyle(getContext(), a, this, attrMap);
    }

    /**
     * Refresh the theme when this view is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshThemeValues();
    }

    private void initAlpha(TypedArray a) {
        // Defaults to 1, which means fully opaque.
        float alpha = a.getFloat(0, 1);
        setAlpha(alpha);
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
        // if the backdrop is empty don't try to draw.
        setWillNotDraw(drawable == null);

        // Before this, a null drawable turns off this layout's own drawing. Tiling applies only to
        // BitmapDrawable; other drawables are set as they are.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (tiled) {
                bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
                bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
            }
        }
        // The tint is applied before the drawable becomes the background.
        tintDrawable(drawable);
        setBackground(drawable);
    }

    private void tintDrawable(Drawable drawable) {
        // Tinting needs a drawable, a style map, and both IMAGE_KEY and TINT_COLOR; if any of them
        // is missing, the drawable is left unchanged.
        if (drawable != null && styleValues != null && styleValues.get(StyleConstants.IMAGE_KEY) != null
                && styleValues.get(StyleConstants.TINT_COLOR) != null) {

            int themeTintColor = styleValues.get(StyleConstants.TINT_COLOR);
            Resources resources = getResources();

            // Only a ResourceProxy can report whether an image key is tintable; with other
            // Resources no tint is applied.
            if (resources != null && resources instanceof ResourceProxy) {
                final ResourceProxy resourceProxy = (ResourceProxy) resources;
                final int imageKey = styleValues.get(StyleConstants.IMAGE_KEY);

                if (resourceProxy.isTintableForImageKey(imageKey)) {
                  int tintColor = resources.getColor(themeTintColor);

                  // A resolved color of 0 skips the filter. Otherwise MULTIPLY scales each channel
                  // of the drawable by the tint.
                  if (tintColor != 0) {
                      drawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                  }
                }
            }
        }
    }

    @Override
    public Drawable getThemedImage() {
        return getBackground();
    }
}
