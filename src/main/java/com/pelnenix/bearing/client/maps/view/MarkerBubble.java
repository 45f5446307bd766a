/*
 * Draws a popup background: a two-color gradient from bottom to top, a stroked rectangle outline
 * for the body, and a downward triangle below the body that is filled and then stroked, with a gap
 * of vOffset pixels under its tip. Measuring sets the gradient bounds and, only when the parent
 * leaves the height unspecified, adds room for the triangle and gap. Size changes rebuild the
 * rectangle and the triangle path that onDraw paints, and setVOffset rebuilds, remeasures and
 * redraws.
 */
package com.pelnenix.bearing.client.maps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelnenix.bearing.R;

/**
 * Draws the popup background: a gradient body with a stroked outline and a
 * carrot pointing down, leaving room for the marker below it.
 */
public class MarkerBubble extends View
{
    GradientDrawable gradient;

    Paint bodyFill;
    Paint bodyStroke;
    Paint carrotFill;

    RectF bubbleBody;

    /**
     * The triangle's base width, 30 dp converted to pixels; on a screen with density 2.0 this is
     * 60 px.
     */
    final float carrotWidthInterpolated = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        30,
        getResources().getDisplayMetrics()
    );
    final float carrotHeightInterpolated = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        30,
        getResources().getDisplayMetrics()
    );

    Path carrotPath;
    /**
     * Defaults to the intrinsic height of the default marker drawable, so the triangle tip stops
     * that far above the view's bottom edge.
     */
    int vOffset = getResources().getDrawable(R.drawable.marker_default).getIntrinsicHeight();

    public MarkerBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkerBubble(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Bounds use the height from the spec, before the triangle and gap are added below.
        gradient.setBounds(0, 0, width, height);

        // Only in UNSPECIFIED mode does the height grow; with a spec height of 100, a 60 px
        // triangle and a vOffset of 40, the measured height is 200.
        if(heightMode == MeasureSpec.UNSPECIFIED)
        {
            height += carrotHeightInterpolated;
            height += vOffset;
        }

        setMeasuredDimension(width, height);
    }

    public RectF getBubbleBody() {
        return bubbleBody;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The rectangle and path are first created here, so getBubbleBody returns null before the
        // first size change.
        updatePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        gradient.draw(canvas);

        canvas.drawRoundRect(bubbleBody, 0.0f, 0.0f, bodyStroke);
        canvas.drawPath(carrotPath, bodyFill);
        canvas.drawPath(carrotPath, bodyStroke);
    }

    protected void init()
    {
        gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] { getResources().getColor(R.color.map_popup_gradient_start),
                              getResources().getColor(R.color.map_popup_gradient_end) });

        bodyFill = new Paint();

        carrotFill = new Paint();
        carrotFill.setStyle(Paint.Style.FILL);
        carrotFill.setColor(Color.BLACK);

        bodyStroke = new Paint();
        bodyStroke.setStyle(Paint.Style.STROKE);
        bodyStroke.setColor(Color.BLACK);
    }

    void updatePath()
    {
        updateRectangle();
        updateCarrot();
    }

    void updateRectangle()
    {
        float left = getLeft();
        float right = left + getMeasuredWidth();
        float top = getTop();
        float bottom = top + getMeasuredHeight() - carrotHeightInterpolated;
        bottom -= vOffset;

        bubbleBody = new RectF(left, top, right, bottom);
    }

    void updateCarrot()
    {
        // Integer division centers the base; a width of 200 with a 60 px base gives left 70, right
        // 130 and the tip at x 100.
        float left = getWidth() / 2;
        left -= carrotWidthInterpolated / 2;
        float right = left + carrotWidthInterpolated;
        float top = getHeight() - carrotHeightInterpolated;
        top -= vOffset;
        float bottom = getHeight() - vOffset;

        carrotPath = new Path();
        carrotPath.moveTo(left, top);
        carrotPath.lineTo(right, top);
        carrotPath.lineTo(left + carrotWidthInterpolated / 2, bottom);
        carrotPath.lineTo(left, top);
    }

    public void setVOffset(int vOffset) {
        // The path is rebuilt at once, requestLayout lets onMeasure use the new offset, and
        // invalidate repaints.
        this.vOffset = vOffset;
        updatePath();
        requestLayout();
        invalidate();
    }
}
