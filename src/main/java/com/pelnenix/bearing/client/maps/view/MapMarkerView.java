/*
 * Lays out a map popup with up to three text lines stacked vertically over a MarkerBubble
 * background, and the bubble sets the size of the whole view. Inflation looks up the bubble and
 * the text views by id. Measuring sizes the visible text views first and then asks the bubble for
 * a height that covers them. Layout stretches the bubble across the whole view and stacks the text
 * views inside it with the same margin spacing that measuring used.
 */
package com.pelnenix.bearing.client.maps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;

public class MapMarkerView extends ViewGroup {

    private MarkerBubble bubble;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView extraTextView;

    public MapMarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMarkerView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields stay null unless the view is inflated from a layout holding these ids, and
        // onMeasure and onLayout dereference them.
        bubble = (MarkerBubble) findViewById(R.id.event_guide_map_marker_bubble);
        titleTextView = (TextView) findViewById(R.id.list_item_title);
        subtitleTextView = (TextView) findViewById(R.id.list_item_subtitle);
        extraTextView = (TextView) findViewById(R.id.list_item_extra_text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int margins = getResources().getDimensionPixelOffset(R.dimen.padding_large);

        // The bubble may be up to the offered width minus eight margins, and each text view may be
        // four margins narrower than that. For example, a 16px margin and 480px offered give the
        // bubble 352 and the text 288.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - (margins * 2 * 4);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth - (margins * 2 * 2), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        int width;
        int height = margins;
        for (View child : new View[] { titleTextView, subtitleTextView, extraTextView }) {
            if (child == bubble) {
                continue;
            }
            // ignore invisible TextViews
            if (child.getVisibility() == GONE) {
                continue;
            }
            // bring the text views in front of the bubble
            bringChildToFront(child);

            child.measure(childWidthSpec, childHeightSpec);
            height += (child.getMeasuredHeight() + margins);
        }

        width = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        // The UNSPECIFIED mode makes the bubble add its carrot height and marker offset below this
        // text height, so the view ends up taller than its text.
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
        bubble.measure(width, height);

        int actualWidth = bubble.getMeasuredWidth();
        int actualHeight = bubble.getMeasuredHeight();
        // The view takes exactly the bubble's measured size rather than the size the parent
        // offered.
        setMeasuredDimension(actualWidth, actualHeight);
    }

    @Override
    protected void onLayout(boolean hasChanged, int left, int top, int right, int bottom) {
        int margins = getResources().getDimensionPixelOffset(R.dimen.padding_large);

        // The bubble fills the whole view, so its body and carrot are computed from the view's own
        // origin.
        bubble.layout(0, 0, right - left, bottom - top);

        int childLeft = 0 + margins * 2;
        int childTop = 0;
        int childRight;
        int childBottom;
        for (View child : new View[] { titleTextView, subtitleTextView, extraTextView }) {
            if (child == bubble) {
                continue;
            }
            // ignore invisible TextViews
            if (child.getVisibility() == GONE) {
                continue;
            }
            childTop += margins;
            childBottom = childTop + child.getMeasuredHeight();
            childRight = childLeft + child.getMeasuredWidth();

            child.layout(childLeft, childTop, childRight, childBottom);

            childTop += child.getMeasuredHeight();
        }
    }

    /**
     * Sets the space the bubble reserves below its carrot by passing the value straight to the
     * bubble.
     */
    public void setMarkerOffset(int offset) {
        bubble.setVOffset(offset);
    }
}
