/*
 * Scales the drawable so its width fills the view's content width and shows only the top strip of
 * the image that fits the height. Each constructor switches to matrix scaling so the matrix built
 * in setFrame is used for drawing. onMeasure sizes the view to the drawable's aspect ratio, and
 * setFrame then builds the matrix from the measured size before applying the frame.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This is a class that overrides ImageView's measuring code so that it fits to the View's layout
 * regardless of image ratio & scales image by its width. Additionally
 * it crops the image in the Y dimension.
 */
public class FitXCropYImageView extends ImageView
{
    public FitXCropYImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Without MATRIX scale type the image matrix set in setFrame would not be used.
        setScaleType(ScaleType.MATRIX);
    }

    public FitXCropYImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public FitXCropYImageView(Context context)
    {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        // With no drawable there is nothing to map, so the frame is applied unchanged.
        if(getDrawable() == null)
        {
           return super.setFrame(l, t, r, b);
        }

        Matrix matrix = getImageMatrix();

        // Measured size is used here, so this relies on onMeasure having run first.
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getMeasuredHeight()  - getPaddingTop() - getPaddingBottom();

        int drawableWidth = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();

        float scaleX = (float) viewWidth / drawableWidth;

        RectF drawableRect;
        RectF viewRect;
        // Both branches map the top source strip of height viewHeight / scaleX onto the whole
        // view; e.g. a 400x300 drawable in a 200x100 view gives scaleX 0.5, so the top 200 source
        // rows fill the 100 view pixels.
        if(drawableHeight * scaleX > viewHeight)
        {
            // If the scaled height is too tall, then we need to crop the image in the Y dimension
            float srcHeight = (float) viewHeight / scaleX;
            drawableRect = new RectF(0, 0, drawableWidth, srcHeight);
            viewRect = new RectF(0, 0, viewWidth, viewHeight);
        }
        else
        {
            // cropping image in the Y dimension
            float srcHeight = (float) viewHeight / scaleX;
            drawableRect = new RectF(0, 0, drawableWidth, srcHeight);
            viewRect = new RectF(0, 0, (float) viewWidth, (float) viewHeight);
        }

        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
            Drawable d = getDrawable();
            if (d == null)
            {
                setMeasuredDimension(0, 0);
            }
            else
            {
                float ratio = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();

                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);

                int calculatedHeight = (int) (width / ratio);
                // The height is the aspect-ratio height, capped by the given height unless
                // unspecified; e.g. width 300 with a 400x200 drawable gives ratio 2 and height
                // 150.
                int finalHeight = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height > calculatedHeight) ? calculatedHeight : height;

                setMeasuredDimension(width, finalHeight);
            }
        }
        catch (Exception e)
        {
            // Any exception during the ratio measuring falls back to ImageView's own measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
