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
import com.pelnenix.util.CCLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple arrow view.  The arrow can point either left, right, or up.  The style of the arrow is configured using
 * xml attributes.
 */
public class Arrow extends View implements IThemeable
{
    //region Attributes
    public enum Direction
    {
        LEFT,
        RIGHT,
        UP
    }
    private Direction _direction = Direction.LEFT;
    private float _strokeWidth;
    private int _backgroundColor;
    private float _length;
    private Paint _stroke;
    private Paint _fill;
    private Path _path;
    //endregion

    //region Lifecycle
    public Arrow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeColors(context, attrs);
        initialize();
    }
    //endregion

    //region View overrides
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(_path, _fill);
        if(_strokeWidth > 0)
        {
            canvas.drawPath(_path, _stroke);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        buildPath();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension((int)_length + this.getPaddingLeft() + this.getPaddingRight(), (int)_length + this.getPaddingBottom() + this.getPaddingTop());
    }
    //endregion

    //region Internal basic operations
    /**
     * Create the path needed for drawing based on the arrow direction configured
     */
    private void buildPath()
    {
        int l = (int)Math.floor(this.getPaddingLeft() + _strokeWidth);
        int t = this.getPaddingTop();
        int r = (int)Math.floor(this.getWidth() - this.getPaddingRight() - _strokeWidth);
        int b = this.getHeight() - this.getPaddingBottom();

        _path = new Path();
        switch(_direction)
        {
            case LEFT:
                _path.moveTo(l, getHeight() / 2.0f);
                _path.lineTo(r, t);
                _path.lineTo(r, b);
                _path.lineTo(l, getHeight() / 2.0f);
                break;
            case RIGHT:
                _path.moveTo(r, getHeight() / 2.0f);
                _path.lineTo(l, t);
                _path.lineTo(l, b);
                _path.lineTo(r, getHeight() / 2.0f);
                break;
            case UP:
                _path.moveTo(getWidth() / 2.0f, t);
                _path.lineTo(r, b);
                _path.lineTo(l, b);
                _path.lineTo(getWidth() / 2.0f, t);
                break;
            default:
                CCLogger.warn("Arrow: arrow direction in invalid state.  path could not be drawn.");
                break;
        }
    }

    /**
     * Set up the paint objects and trigger rebuilding of the path object.
     */
    private void initialize()
    {
        _fill = new Paint();
        _fill.setStyle(Paint.Style.FILL);
        if (!this.isInEditMode())
        {
            if(_backgroundColor > 0)
            {
                _fill.setColor(getContext().getResources().getColor(_backgroundColor));
            }
        }
        _fill.setAntiAlias(true);

        _stroke = new Paint();
        _stroke.setStyle(Paint.Style.STROKE);
        _stroke.setColor(Color.BLACK);
        _stroke.setStrokeWidth(_strokeWidth);
        _stroke.setAntiAlias(true);

        buildPath();
    }
    //endregion

    //region IThemeable
    @Override
    public void setThemedImage(Drawable drawable)
    {
        return;
    }

    /**
     * Retrieve the theme configured colors again and notify the view that it should refresh
     */
    @Override
    public void refreshThemeValues()
    {
        if(_backgroundColor > 0)
        {
            int bgColor = getContext().getResources().getColor(_backgroundColor);
            if (_fill.getColor() != bgColor)
            {
                _fill.setColor(bgColor);
                this.invalidate();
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
     * Retrieve the configured colors from the specified theme attributes as well as the direction, and stroke width.
     * These values are then stored on the object for future use.
     * @param context The current context
     * @param attrs The attribute set passed to the view
     */
    public void initializeColors(Context context, AttributeSet attrs)
    {
        if(context != null && attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Arrow);
            String arrowDir = a.getString(1);
            if(StringUtils.equalsIgnoreCase(arrowDir, "left"))
            {
                _direction = Direction.LEFT;
            }
            if(StringUtils.equalsIgnoreCase(arrowDir, "right"))
            {
                _direction = Direction.RIGHT;
            }
            if(StringUtils.equalsIgnoreCase(arrowDir, "up"))
            {
                _direction = Direction.UP;
            }
            _strokeWidth = a.getDimension(3, 2);
            _backgroundColor = a.getResourceId(0, -1);
            _length = a.getDimension(2, 5);
            a.recycle();
        }
    }
    //endregion
}
