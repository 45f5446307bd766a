package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenix.bearing.R;

/**
 * A simple circle view.
 * The style of the circle is configured using xml theme resources
 */
public class Circle extends View implements IThemeable
{
    //region Attributes
    private float strokeWidth;
    private int colorRef;
    private float radius;
    private Paint stroke;
    private Paint fill;
    private Path path;
    private int colorOverride = Integer.MIN_VALUE;
    //endregion

    //region Lifecycle
    public Circle(Context context, AttributeSet attrs)
    {
        // The constructor reads the XML attributes before the paints are built, so
        // initializeDrawables already sees the stroke width, colour and radius.
        super(context, attrs);
        initializeColors(context, attrs);
        initializeDrawables();
    }
    //endregion

    //region View overrides
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The fill is drawn first so the stroke outline sits on top of it.
        canvas.drawPath(path, fill);
        if(strokeWidth > 0)
        {
            canvas.drawPath(path, stroke);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre depends on the view size, so the path is rebuilt here. The path built in the
        // constructor is centred at 0,0 until the first layout.
        buildPath();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored and the size is always the diameter plus padding. The cast
        // applies before doubling, so radius 5.7 gives 10 pixels.
        setMeasuredDimension(
                (int)radius*2 + getPaddingLeft() + getPaddingRight(),
                (int)radius*2 + getPaddingTop() +  getPaddingBottom());
    }
    //endregion

    //region Internal basic operations
    /**
     * Create the path needed for drawing based on the current settings
     */
    private void buildPath()
    {
        path = new Path();
        path.addCircle(this.getWidth()/2.0f, getHeight()/2.0f, radius, Path.Direction.CW);
    }

    /**
     * Set up the paint objects and trigger rebuilding of the path object.
     */
    private void initializeDrawables()
    {
        fill = new Paint();
        fill.setStyle(Paint.Style.FILL);
        fill.setAntiAlias(true);
        // getResourceId returns -1 when no colour attribute is set. In that case the fill keeps
        // the Paint default colour.
        if(colorRef > 0)
        {
            fill.setColor(getContext().getResources().getColor(colorRef));
        }
        stroke = new Paint();
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.BLACK);
        stroke.setStrokeWidth(strokeWidth);
        stroke.setAntiAlias(true);
        initializeColors(null, null);
        buildPath();
    }
    //endregion

    //region IThemeable
    @Override
    public void setThemedImage(Drawable drawable)
    {
        // Not supported by this view - just return
    }

    /**
     * Retrieve the theme configured colors again and notify the view that it should refresh
     */
    @Override
    public void refreshThemeValues()
    {
        // Integer.MIN_VALUE means no override, so an override always wins over the theme colour.
        if(colorOverride > Integer.MIN_VALUE)
        {
            fill.setColor(colorOverride);
            invalidate();
        }
        else if(colorRef > 0)
        {
            int bgColor = getContext().getResources().getColor(colorRef);
            // The view is only invalidated when the theme colour differs from the current fill.
            if(fill.getColor() != bgColor)
            {
                fill.setColor(getResources().getColor(colorRef));
                invalidate();
            }
        }
    }

    @Override
    public Drawable getThemedImage()
    {
        return null;
    }
    //endregion

    //region Initialization and theming
    /**
     * Retrieve the configured colors from the specified theme attributes
     * These values are then stored on the object for future use.
     * @param context The current context
     * @param attrs The attribute set passed to the view
     */
    public void initializeColors(Context context, AttributeSet attrs)
    {
        if(context != null && attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);
            // The indices follow the R.styleable.Circle order: 0 colour, 1 radius, 2 stroke width.
            // The defaults are a 2 px stroke and a 5 px radius.
            strokeWidth = a.getDimension(2, 2);
            colorRef = a.getResourceId(0, -1);
            radius = a.getDimension(1, 5);
            a.recycle();
        }
    }

    /**
     * Passing Integer.MIN_VALUE clears the override and falls back to the theme colour.
     */
    public void setColor(int colorOverride)
    {
        this.colorOverride = colorOverride;
        this.refreshThemeValues();
    }
    //endregion
}
