/*
 * Lays out a two-column list item split at dividerPosition, with no nested layouts.
 * onFinishInflate inflates the content layout into this group and binds the children. onMeasure
 * stacks children with measureStackedChild: the icon and start/end times and dates go in the left
 * column, and the name, track and location go in the right column, which begins dividerPadding
 * past the divider. onLayout first calls layoutIconAndName, which centres the icon and name
 * against each other and returns an Align that says whether each column starts below the name or
 * below the icon. It then places the left column, and then the track, circle and location. The
 * generateLayoutParams overrides supply MarginLayoutParams, which the margin casts depend on.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * A dual column schedule list item layout.
 *
 * Instead of nesting more complicated views to achieve the dual column layout,
 * we create a {@link ViewGroup} that measures and lays out its children
 */

public class ScheduleLayoutNue extends ViewGroup {
    /**
     * The distance from the left padding to where the left column ends; the left-column text is
     * right-aligned to it.
     */
    private int dividerPosition;
    /**
     * The horizontal gap between the divider and the start of the right column.
     */
    private int dividerPadding;

    private TextView name;
    private TextView track;

    private TextView startTime;
    private TextView startDate;
    private TextView endTime;
    private TextView endDate;
    private TextView location;
    private StyledTintableImageView icon;
    private Circle circle;

    public ScheduleLayoutNue(Context context) {
        // No attributes are read here, so dividerPosition and dividerPadding both stay 0.
        super(context);
    }

    public ScheduleLayoutNue(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ScheduleLayoutNue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children come from inflating the content layout into this group, so the ids below
        // resolve only after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.element_schedule_nue_content, this);

        name = (TextView) findViewById(R.id.list_name);
        location = (TextView) findViewById(R.id.list_location);
        track = (TextView) findViewById(R.id.list_track);

        startTime = (TextView) findViewById(R.id.list_start_time);
        startDate = (TextView) findViewById(R.id.list_start_date);
        endTime = (TextView) findViewById(R.id.list_end_time);
        endDate = (TextView) findViewById(R.id.list_end_date);

        icon = (StyledTintableImageView) findViewById(R.id.list_item_async_image);
        circle = (Circle) findViewById(R.id.list_track_circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The call to super only sets a provisional size; setMeasuredDimension below replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);

        // This is the width already taken left of the right column; passing it as widthUsed gives
        // the right-column children only the remaining width.
        int rightSideOffsetAndPadding = getPaddingLeft() + dividerPosition + dividerPadding;

        // measure name first, we'll need its height
        int rightColumnHeight = measureStackedChild(name, widthMeasureSpec, rightSideOffsetAndPadding, heightMeasureSpec, 0);

        // measure icon for column height if need be
        int leftColumnHeight = 0;
        if (icon.getVisibility() != View.GONE) {
            measureChild(icon, widthMeasureSpec, heightMeasureSpec);
            // The icon's height counts its top margin, so it is compared with the name's stacked
            // height on the same terms.
            leftColumnHeight = ((MarginLayoutParams) icon.getLayoutParams()).topMargin + icon.getMeasuredHeight();
        }

        // make sure both columns start below the taller of the name and icon
        if (leftColumnHeight > 0) {
            // Only when the icon is shown do both columns start below the taller of the two: for
            // example, a name stack of 40 and an icon of 8 plus 48 make both columns start at 56.
            rightColumnHeight = Math.max(leftColumnHeight, rightColumnHeight);
            leftColumnHeight = rightColumnHeight;
        }

        // on left measure and calculate the height for each of the left column
        int leftColumnWidth = MeasureSpec.makeMeasureSpec(getPaddingLeft() + dividerPosition, MeasureSpec.UNSPECIFIED);
        leftColumnHeight = measureStackedChild(startTime, leftColumnWidth, 0, heightMeasureSpec, leftColumnHeight);
        if (startDate.getVisibility() != View.GONE) {
            leftColumnHeight = measureStackedChild(startDate, leftColumnWidth, 0, heightMeasureSpec, leftColumnHeight);
        }
        leftColumnHeight = measureStackedChild(endTime, leftColumnWidth, 0, heightMeasureSpec, leftColumnHeight);
        if (endDate.getVisibility() != View.GONE) {
            leftColumnHeight = measureStackedChild(endDate, leftColumnWidth, 0, heightMeasureSpec, leftColumnHeight);
        }

        // on right measure each view and calculate the height
        rightColumnHeight = measureStackedChild(location, widthMeasureSpec, rightSideOffsetAndPadding, heightMeasureSpec, rightColumnHeight);

        if (hasTrack()) {
            rightColumnHeight = measureStackedChild(track, widthMeasureSpec, rightSideOffsetAndPadding, heightMeasureSpec, rightColumnHeight);
            // The circle is measured at the same offsets but adds nothing to the column height,
            // because it sits beside the track.
            measureChildWithMargins(circle, widthMeasureSpec, rightSideOffsetAndPadding, heightMeasureSpec, rightColumnHeight);
        }

        // The height is the taller column plus vertical padding, while the width is the spec size
        // as given.
        int contentHeight = Math.max(leftColumnHeight, rightColumnHeight);
        contentHeight += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(selfWidth, contentHeight);
    }

    @Override
    protected void onLayout(boolean shouldChange, int l, int t, int r, int b) {
        // place the view and keep track of lowestViewPoint for left column
        int column = dividerPosition + getPaddingLeft();
        // The name and icon are placed first because their bottoms decide where both columns
        // start.
        Align align = layoutIconAndName(r);

        // get top of name or icon align appropriately left or right
        int left = align.alignLeftToBottomOfName ? align.bottomOfName : align.bottomOfIcon;

        // Passing -1 means the result is the bottom of the start time when the icon is not GONE,
        // and -1 otherwise.
        int top = layoutLeftColumn(column, -1, left);
        // The track's extra line spacing is also used as the gap between the name or icon bottom
        // and the right column.
        int padding = (int) track.getLineSpacingExtra();

        left = align.alignRightToBottomOfName ? align.bottomOfName : align.bottomOfIcon;
        MarginLayoutParams circleLeftMargin = (MarginLayoutParams) circle.getLayoutParams();
        MarginLayoutParams trackLeftMargin = (MarginLayoutParams) track.getLayoutParams();
        left += padding + trackLeftMargin.topMargin;

        // The value stays the start-time bottom when that bottom is at or below left plus the name
        // height, so the right column is bottom-aligned to it. Otherwise, or when top is -1, the
        // value is not positive and the right column stacks down from left.
        final int topPaddingOffset = top <= 0 || top >= left + name.getMeasuredHeight() ? top : -1;
        final int leftPaddingOffset = getPaddingLeft() + dividerPadding + dividerPosition;

        if (hasTrack()) {
            // Half the height difference centres the circle on the track line: a track of 30 and a
            // circle of 10 give an offset of 10.
            float topDifference = (track.getMeasuredHeight() - circle.getMeasuredHeight()) / 2.0f;
            if (topPaddingOffset > 0) {
                // The track's bottom sits at topPaddingOffset and the circle is centred inside the
                // track's vertical span.
                int circleOffset = Math.round(topPaddingOffset - track.getMeasuredHeight() + topDifference);
                circle.layout(leftPaddingOffset, circleOffset,
                        leftPaddingOffset + circle.getMeasuredWidth(), circleOffset + circle.getMeasuredHeight());

                // The track starts to the right of the circle and both of the circle's horizontal
                // margins.
                int trackOffsetLeft = circle.getMeasuredWidth()
                        + leftPaddingOffset
                        + circleLeftMargin.leftMargin
                        + circleLeftMargin.rightMargin;
                track.layout(trackOffsetLeft, topPaddingOffset - track.getMeasuredHeight(),
                        trackOffsetLeft + track.getMeasuredWidth(), topPaddingOffset);
            } else {
                int circleOffset = Math.round(left + topDifference);
                circle.layout(leftPaddingOffset, circleOffset, leftPaddingOffset + circle.getMeasuredWidth(), circleOffset + circle.getMeasuredHeight());

                int trackOffsetLeft = circle.getMeasuredWidth() + leftPaddingOffset + circleLeftMargin.leftMargin + circleLeftMargin.rightMargin;
                top = left;
                track.layout(trackOffsetLeft, top, trackOffsetLeft + track.getMeasuredWidth(), top + track.getMeasuredHeight());

                top += track.getMeasuredHeight();
            }

            // In the bottom-aligned branch, top still equals topPaddingOffset, which is the
            // track's bottom; in the other branch it was advanced past the track, so in both cases
            // the location sits under the track.
            location.layout(leftPaddingOffset, top, leftPaddingOffset + location.getMeasuredWidth(), top + location.getMeasuredHeight());
        } else if (topPaddingOffset > 0) {
            // With no track, the location's bottom lines up with the start-time bottom.
            location.layout(leftPaddingOffset, topPaddingOffset - location.getMeasuredHeight(), leftPaddingOffset + location.getMeasuredWidth(), topPaddingOffset);
        } else {
            // With no track and no bottom alignment, the location stacks directly under the name
            // or icon plus the gap.
            location.layout(leftPaddingOffset, left, leftPaddingOffset + location.getMeasuredWidth(), left + location.getMeasuredHeight());
        }
    }

    /*
    ViewGroup overrides
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // MarginLayoutParams are needed because measureChildWithMargins and the margin casts in
        // measure and layout require them.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /*
    Private methods
     */

    /**
     * Initializes the divider attributes from the ScheduleLayoutNue styleable
     * @param context the {@link Context}
     * @param attrs the {@link android.util.AttributeSet} of this view
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScheduleLayoutNue);

        // The values are read by index from the styleable array, with defaults of 100 and 20
        // pixels when unset.
        dividerPosition = attributes.getDimensionPixelOffset(1, 100);
        dividerPadding = attributes.getDimensionPixelOffset(0, 20);

        // The TypedArray must not be read after it is recycled.
        attributes.recycle();
    }

    /**
     * @return true if the track has text to display
     */
    private boolean hasTrack() {
        // Null or empty track text makes both measure and layout skip the track and the circle.
        return !TextUtils.isEmpty(track.getText());
    }

    /**
     * Places the icon and name so that their vertical centres match, measured from the top
     * padding, and records both bottoms and which one each column should start under.
     */
    Align layoutIconAndName(int viewRight) {
        int anchor = getPaddingTop();

        // The icon and name are centered vertically, whichever is taller forces the others top
        Align alignment = new Align();
        // This margin centres the icon inside the divider width, using its measured height as its
        // width: a divider of 100 and an icon of 48 give 26.
        int margin = Math.round((dividerPosition - icon.getMeasuredHeight()) / 2f);
        int left = getPaddingLeft() + margin;
        int right = left + icon.getMeasuredHeight();
        boolean iconIsTaller = false;

        if (icon.getVisibility() != View.GONE) {
            iconIsTaller = icon.getMeasuredHeight() > name.getMeasuredHeight();
            if (iconIsTaller) {
                // name is shorter than icon, so center the colum by the icon, we need to make sure all elements are right aligned
                icon.layout(left, anchor, right, anchor + icon.getMeasuredHeight());
                alignment.bottomOfIcon = anchor + icon.getMeasuredHeight();

                // The name is moved down so its centre matches the icon's: with top padding 0, an
                // icon of 48 and a name of 20, the anchor is 24 minus 10, which is 14.
                anchor = Math.round(getPaddingTop() + iconHalfPoint(icon)) - Math.round(iconHalfPoint(name));
                alignment.alignRightToBottomOfName = true;
                alignment.alignLeftToBottomOfName = false;
            } else {
                // icon is smaller than name or the same, just name height
                alignment.alignRightToBottomOfName = true;
                alignment.alignLeftToBottomOfName = true;
            }
        } else {
            // With the icon GONE, its bottom is the top padding, so a column aligned to the icon
            // starts at the top.
            alignment.bottomOfIcon = anchor;
            alignment.alignRightToBottomOfName = true;
            alignment.alignLeftToBottomOfName = false;
        }

        // now layout text
        anchor = Math.max(anchor, getPaddingTop());
        int nameLeft = getPaddingLeft() + dividerPosition + dividerPadding;
        // The name's right edge is clipped to the r value passed to onLayout.
        int nameRight = Math.min(nameLeft + name.getMeasuredWidth(), viewRight);
        name.layout(nameLeft, anchor, nameRight, anchor + name.getMeasuredHeight());

        alignment.bottomOfName = anchor + name.getMeasuredHeight();

        // if the icon isn't taller, center it against the name
        if (!iconIsTaller && icon.getVisibility() == View.VISIBLE) {
            // The icon is centred on the name, with each half-height rounded separately.
            anchor = Math.round(getPaddingTop() + iconHalfPoint(name)) - Math.round(iconHalfPoint(icon));
            icon.layout(left, anchor, right, anchor + icon.getMeasuredHeight());

            alignment.bottomOfIcon = anchor + icon.getMeasuredHeight();
        }

        // When the icon is VISIBLE, this overrides the earlier flags: both columns follow the name
        // only if its bottom is lower, and a tie goes to the icon. When the icon is GONE, the
        // earlier flags stand.
        if (alignment.bottomOfName > alignment.bottomOfIcon && icon.getVisibility() == View.VISIBLE) {
            alignment.alignRightToBottomOfName = alignment.alignLeftToBottomOfName = true;
        } else if (icon.getVisibility() == View.VISIBLE) {
            alignment.alignLeftToBottomOfName = alignment.alignRightToBottomOfName = false;
        }

        return alignment;
    }

    /**
     * Returns half the measured height of any view, which is used for both the name and the icon.
     */
    private float iconHalfPoint(View view) {
        return view.getMeasuredHeight() / 2f;
    }

    /**
     * Lays out the left column right aligned to the given position, starting below the given top
     * @return the bottom of the start time when the icon is shown, otherwise the passed in startTimeBottom
     */
    private int layoutLeftColumn(int rightAlignment, int startTimeBottom, int topPadding) {
        int topForLine;

        // start time
        MarginLayoutParams lineMargins = (MarginLayoutParams) startTime.getLayoutParams();
        // Each line's top is the previous bottom plus its extra line spacing and top margin, the
        // same step that measureStackedChild adds.
        topForLine = topPadding + ((int) startTime.getLineSpacingExtra() + lineMargins.topMargin);

        startTime.layout(rightAlignment - startTime.getMeasuredWidth(), topForLine, rightAlignment, topForLine + startTime.getMeasuredHeight());
        if (icon.getVisibility() != View.GONE) {
            // The start-time bottom is recorded only when the icon is not GONE; otherwise the
            // caller's value is returned unchanged.
            startTimeBottom = Math.round(startTime.getMeasuredHeight() + topForLine);
        }

        topPadding = topForLine + startTime.getMeasuredHeight();

        // start date
        if (startDate.getVisibility() != View.GONE) {
            lineMargins = (MarginLayoutParams) startDate.getLayoutParams();
            topForLine = topPadding + ((int) startDate.getLineSpacingExtra() + lineMargins.topMargin);

            startDate.layout(rightAlignment - startDate.getMeasuredWidth(), topForLine, rightAlignment, topForLine + startDate.getMeasuredHeight());
            topPadding = topForLine + startDate.getMeasuredHeight();
        }

        // end time
        lineMargins = (MarginLayoutParams) endTime.getLayoutParams();
        topForLine = topPadding + ((int) endTime.getLineSpacingExtra() + lineMargins.topMargin);

        endTime.layout(rightAlignment - endTime.getMeasuredWidth(), topForLine, rightAlignment, topForLine + endTime.getMeasuredHeight());
        topPadding = topForLine + endTime.getMeasuredHeight();

        // end date
        if (endDate.getVisibility() != View.GONE) {
            lineMargins = (MarginLayoutParams) endDate.getLayoutParams();
            topForLine = topPadding + ((int) endDate.getLineSpacingExtra() + lineMargins.topMargin);

            endDate.layout(rightAlignment - endDate.getMeasuredWidth(), topForLine, rightAlignment, topForLine + endDate.getMeasuredHeight());
        }

        return startTimeBottom;
    }

    /**
     * Measures a text view below the given height offset
     * @return the height offset below the measured view, including its line spacing and top margin
     */
    private int measureStackedChild(TextView view, int widthSpec, int widthUsed, int heightSpec, int heightOffset) {
        // Passing heightOffset as the height used gives the child only the height that remains
        // below the views stacked so far.
        measureChildWithMargins(view, widthSpec, widthUsed, heightSpec, heightOffset);
        // An offset of 40, a height of 20, a spacing of 4 and a margin of 2 return 66.
        return heightOffset + (view.getMeasuredHeight() + (int) view.getLineSpacingExtra())
                + ((MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    /**
     * Holds the icon and name bottoms from layoutIconAndName, and for each column whether it
     * starts below the name (true) or the icon (false).
     */
    private class Align {
        int bottomOfIcon;
        int bottomOfName;
        boolean alignLeftToBottomOfName;
        boolean alignRightToBottomOfName;
    }
}
