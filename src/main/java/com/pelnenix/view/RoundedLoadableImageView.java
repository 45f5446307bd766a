/*
 * Draws the loaded image clipped to the largest circle centred in the view. It then strokes a
 * border ring on top when a positive width is set. The clip path and paint are reused across
 * draws, and the border colour is fixed at construction from a colour resource.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.pelnenix.bearing.R;

/**
 * A loadable image view drawn as a circle, with an optional border around it.
 */
public class RoundedLoadableImageView extends LoadableImageView {

    /**
     * Reset and rebuilt on each draw, so it follows size changes without allocating a new path.
     */
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public RoundedLoadableImageView(Context context) {
        this(context, null);
    }

    public RoundedLoadableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getResources().getColor(R.color.cc_white));
    }

    /**
     * @param borderWidth width of the border in pixels, 0 for none
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter half-side is the radius: a 200×100 view gives centre (100, 50) and radius
        // 50.
        float radius = Math.min(cx, cy);

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring the canvas here means the border below is drawn without the clip.
        canvas.restoreToCount(save);

        if (borderWidth > 0) {
            // A stroke is centred on its path, so taking half the width off the radius keeps the
            // ring inside the circle. Radius 50 with width 4 strokes at 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
