/*
 * Adds a header to a RecyclerView without an adapter item. getItemOffsets reserves the header's
 * measured height above adapter position 0, and onDraw paints the header into that gap. Both call
 * measureHeader first, which measures and lays out the header to the list's inner width only when
 * that width changed or a layout was requested. The header is never attached to the parent, so it
 * is only drawn.
 */
package com.pelnenix.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a fixed view above the first item of a vertical list (e.g. the offline notice), making room
 * for it by offsetting the first item.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final View header;

    public HeaderDecoration(View header) {
        this.header = header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every other item, including one with no adapter position, gets no offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            measureHeader(parent);
            outRect.set(0, header.getMeasuredHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        measureHeader(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                c.save();
                // The header's top is placed its own height above the first item's top, so it
                // scrolls with the list and is not drawn once item 0 leaves the screen.
                c.translate(parent.getPaddingLeft(), child.getTop() - header.getMeasuredHeight());
                header.draw(c);
                c.restore();
                break;
            }
        }
    }

    private void measureHeader(RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (header.getMeasuredWidth() == width && !header.isLayoutRequested()) {
            return;
        }
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // A positive layout height is used exactly; wrap_content or match_parent is measured
        // unconstrained, so the header takes its content height.
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
