package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.util.CCLogger;

/**
 * DashboardLayout - layout that measures child fitting parent with the width of the
 * largest child determine by children's width and correspondingly does the same
 * with the height. Then horizontally layout children based on a grid which is
 * measured dynamically with respect to child width and child height. Default
 * layout margin is 0, allowing for users to set as needed. When the children do
 * not fit on one page, further pages are added to the width.
 */
public class DashboardLayout extends ViewGroup {
    @SuppressWarnings("unused")
    private static final String TAG = DashboardLayout.class.getSimpleName();

    private int _screenWidth;
    /**
     * Starting at 1 keeps the divisors in onMeasure non-zero when there are no visible children
     * and no margin.
     */
    private int mMaxChildWidth = 1;
    private int mMaxChildHeight = 1;
    private int mChildMargin = 0;
    private int mMaxColumnPerPage = 0;
    private int mMaxRowPerPage = 0;
    private int _pages = 1;

    private int getMarginOffset(int adjustForMargin, int dimension, int minPerRow) {
        // Spreads the leftover space evenly over the minPerRow + 1 gaps, never below 0. For
        // example, (1080 - 3 * 300) / 4 = 45.
        return Math.max(0, (adjustForMargin - dimension * minPerRow) / (minPerRow + 1));
    }

    public DashboardLayout(Context context) {
        super(context, null);
        init(context);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardLayout);
        mChildMargin = a.getDimensionPixelOffset(0, 0);
        a.recycle();

        init(context);

    }

    public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pages are sized to the screen width, not to this view's width.
        _screenWidth = metrics.widthPixels;
    }

    public int getPages() {
        return _pages;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset child measurements
        mMaxChildWidth = 1;
        mMaxChildHeight = 1;

        // Keep the parent's size but drop its limit, so each child reports its natural size.
        int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
        int childCount = getChildCount();
        int visibleCount = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            visibleCount++;

            // Measure the child
            child.measure(widthSpec, heightSpec);

            int w1 = mMaxChildWidth;
            int w2 = child.getMeasuredWidth() + child.getPaddingLeft() + child.getPaddingRight();
            mMaxChildWidth = Math.max(w1,w2);

            int h1 = mMaxChildHeight;
            int h2 = child.getMeasuredHeight() + child.getPaddingTop() + child.getPaddingBottom();
            mMaxChildHeight = Math.max(h1,h2);
        }

        // ensure each column will have enough room of its max child
        int maxChildWidthSpec = MeasureSpec.makeMeasureSpec(mMaxChildWidth, MeasureSpec.EXACTLY);
        int maxChildHeightSpec = MeasureSpec.makeMeasureSpec(mMaxChildHeight, MeasureSpec.EXACTLY);
        // A second pass forces every visible child to the largest cell size, so the grid cells are
        // uniform.
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View child = getChildAt(childIndex);
            if (child.getVisibility() == GONE) {
                continue;
            } else {
                child.measure(maxChildWidthSpec,maxChildHeightSpec);
            }
        }

        // calculate # of items per page, number of pages, and resulting width
        int maxWidth = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division, so the count rounds down. For example, (1080 - 20) / (300 + 20) = 3
        // columns.
        mMaxColumnPerPage = (int) Math.floor((_screenWidth - mChildMargin) / (mMaxChildWidth + mChildMargin));
        mMaxRowPerPage = (int) Math.floor((maxWidth - mChildMargin) / (mMaxChildHeight + mChildMargin));

        int maxItemsPerPage = mMaxColumnPerPage * mMaxRowPerPage;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        float resultWidth = resolveSize(mMaxChildWidth, widthMeasureSpec);

        // The width grows by whole pages only when the parent does not fix it. For example, 10
        // children at 6 per page give 2 pages.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (maxItemsPerPage != 0) {
                _pages = visibleCount / maxItemsPerPage;
                if (visibleCount % maxItemsPerPage > 0) {
                    _pages++;
                }
            } else {
                CCLogger.warn(TAG, "onMeasure: max children per page in Dashboardlayout equals 0, there is no enough space to put a child");
                _pages = 1;
            }
            resultWidth = _pages * _screenWidth;
        }

        // do actual measure of the layout
        setMeasuredDimension(resultWidth > 0 ? (int) resultWidth : resolveSize(mMaxChildWidth, widthMeasureSpec), maxWidth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;

        int childCount = getChildCount();

        // determine actual views to layout
        int childrenToLayoutCount = 0;
        for (int index = 0; index < childCount; index++) {
            if (getChildAt(index).getVisibility() == GONE) {
                continue;
            }
            childrenToLayoutCount++;
        }

        if (childrenToLayoutCount == 0) {
            return;
        }

        // get layout margins
        int leftMargin = getMarginOffset(_screenWidth, mMaxChildWidth, mMaxColumnPerPage);
        int topMargin = getMarginOffset(height, mMaxChildHeight, mMaxRowPerPage);

        int column;
        int row;
        int curPage = 0;

        int maxItemsPerPage = mMaxColumnPerPage * mMaxRowPerPage;

        // Returning here avoids a division by zero in the modulo below.
        if (maxItemsPerPage == 0 ){
            CCLogger.warn(TAG, "onLayout: max children per page in Dashboardlayout equals 0, there is no enough space to put a child");
            return;
        }

        for (int childIndex = 0, actualLayoutIndex = 0; childIndex < childCount; childIndex++) {
            View child = getChildAt(childIndex);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // increment page offset if we have exceed # of items for the current page
            if (actualLayoutIndex > 0 && actualLayoutIndex % maxItemsPerPage == 0) {
                curPage += 1;
            }
            int indexOfCurrentPage = actualLayoutIndex - maxItemsPerPage * curPage;

            // layout child
            column = (actualLayoutIndex % mMaxColumnPerPage) + (mMaxColumnPerPage * curPage); // add in offset for current pages
            row = indexOfCurrentPage / mMaxColumnPerPage;
            // Each page adds one extra margin, so a new page starts one screen width plus a margin
            // in. With 300 px children, 3 columns and a 45 px margin, the first child on page 2
            // sits at 900 + 5 * 45 = 1125, which is 1080 + 45.
            int left = column * mMaxChildWidth + (column + 1 + curPage) * leftMargin;
            int top = row * mMaxChildHeight + (row + 1) * topMargin;
            int right = left + mMaxChildWidth;
            int bottom = top + mMaxChildHeight;
            child.layout(left, top, right, bottom);

            actualLayoutIndex++;
        }
    }
}
