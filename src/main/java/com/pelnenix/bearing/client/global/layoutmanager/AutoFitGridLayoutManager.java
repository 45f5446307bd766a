/*
 * Grid layout manager that picks its span count from the space available and a fixed column width.
 * It starts with one span and records the width. On the next layout pass after the width changes,
 * onLayoutChildren divides the padded width (vertical) or height (horizontal) by the column width
 * before handing off to GridLayoutManager.
 */
package com.pelnenix.bearing.client.global.layoutmanager;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * Implementation of GridLayoutManager which automatically calculates
 * the number of columns to create with given column width.
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {
    private int mColumnWidth;
    private boolean mColumnWidthChanged = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1); // create a single column, we will update that soon.

        setColumnWidth(checkedColumnWidth(context, columnWidth));
    }

    private int checkedColumnWidth(Context context, int columnWidth) {
        // A width of zero or less falls back to 48dp converted to pixels, for example 144 px at a
        // display density of 3.
        return columnWidth <= 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()) : columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        if (columnWidth > 0 && columnWidth != mColumnWidth) {
            mColumnWidth = columnWidth;
            mColumnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mColumnWidthChanged && (mColumnWidth > 0)) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // For example, 1080 px of space with 300 px columns gives 3 spans, and space narrower
            // than one column still yields 1 span.
            int spanCount = Math.max(1, totalSpace / mColumnWidth);
            setSpanCount(spanCount);
            mColumnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
