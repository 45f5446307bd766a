/*
 * A list view that applies theme colors to its background, cache color hint and divider, using a
 * style map built once in the constructor and applied when inflation finishes or
 * refreshThemeValues is called again. The constructor reads the divider width and maps styleable
 * indices to StyleConstants keys, and StyleManager.initializeStyle turns these into styleValues.
 * refreshThemeValues reads that map and does nothing in edit mode or when the map is null. The
 * class also ignores requests to hide the list while it has no items, and drops
 * IndexOutOfBoundsException thrown while drawing children.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.list.AutoScrollListView;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * List view that styles the list divider and background.
 */
public class StyledListView extends AutoScrollListView implements IThemeable {

    /**
     * Maps StyleConstants keys to the values used below as color resource ids; when it is null,
     * refreshThemeValues returns early.
     */
    protected SparseArray<Integer> styleValues;
    /**
     * Read from styleable index 3 as an int with a default of 1, then rounded back to an int for
     * setDividerHeight.
     */
    protected float _dividerWidth;

    public StyledListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SparseArray<Integer> attrMap = new SparseArray<Integer>();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledListView);

        // Keys are StyledListView styleable indices and values are the StyleConstants keys they
        // are stored under; index 3 is read separately as the divider width.
        attrMap.put(1, StyleConstants.BACKGROUND);
        attrMap.put(0, StyleConstants.TEXT_COLOR);
        attrMap.put(2, StyleConstants.DIVIDER_COLOR);
        attrMap.put(5, StyleConstants.IMAGE_KEY);

        _dividerWidth = a.getInt(3, 1);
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

    @Override
    public void setVisibility(int visibility) {
        // A request to become GONE is dropped while the adapter has zero items, so an empty list
        // keeps its current visibility; any other request passes through.
        if (visibility == View.GONE && getCount() == 0) {
            return;
        }
        super.setVisibility(visibility);
    }

    @Override
    public void refreshThemeValues() {
        // Layout previews and a missing style map both leave the view unchanged.
        if (isInEditMode() || styleValues == null) {
            return;
        }

        StyleManager.refreshBackgroundForView(this, styleValues);
        if (isInEditMode()) {
            return;
        }

        // HINT_COLOR is not one of the keys this constructor maps. If resolving the color fails,
        // the error is logged and the divider step still runs.
        if (styleValues.get(StyleConstants.HINT_COLOR) != null) {
            try {
                setCacheColorHint(getContext().getResources().getColor(
                        styleValues.get(StyleConstants.HINT_COLOR)));
            } catch (Exception e) {
                CCLogger.error(this.toString() + ": Encountered exception while trying to set cache color hint.  Skipping this action. " + e.toString());
            }
        }
        // Only runs when a divider drawable exists. The filtered drawable is set again and the
        // height is reset from _dividerWidth, so a default width of 1 gives a 1-pixel divider.
        if (styleValues.get(StyleConstants.DIVIDER_COLOR) != null) {
            Drawable divider = getDivider();
            if (divider != null) {
                divider.setColorFilter(
                        new LightingColorFilter(android.R.color.black, getContext().getResources()
                                .getColor(styleValues.get(StyleConstants.DIVIDER_COLOR))));
                setDivider(divider);
                setDividerHeight(Math.round(_dividerWidth));
            }
        }

    }

    /**
     * Sets the background to the given {@link Drawable}.
     *
     * @param drawable
     *            The {@link Drawable} to set as the background.
     */
    @Override
    public void setThemedImage(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    /**
     * @return The {@link Drawable} that is being used as the background.
     */
    @Override
    public Drawable getThemedImage() {
        return getBackground();
    }

    /**
     * Swallows an index out of bounds exception that can be thrown while
     * drawing the children, so that it doesn't crash the app.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only IndexOutOfBoundsException is swallowed, which ends this frame's child drawing where
        // it was thrown; any other exception still propagates.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
