/*
 * Caps the width a LinearLayout measures at boundedMaxWidth, which is read from the XML attributes
 * at construction. onMeasure shrinks only the size of the incoming width spec and keeps its mode,
 * so the layout still follows its parent's rule but never gets more than the maximum.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnenix.bearing.R;

/**
 * A LinearLayout that grows no wider than its maximum width (boundedMaxWidth), if it has one.
 */
public class BoundedLinearLayout extends LinearLayout {

    private int maxWidth;

    /**
     * Built from code there are no attributes, so maxWidth stays 0 and no cap applies.
     */
    public BoundedLinearLayout(Context context) {
        super(context);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedLinearLayout);
        maxWidth = a.getDimensionPixelSize(R.styleable.BoundedLinearLayout_boundedMaxWidth, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 600px maximum turns an AT_MOST 1080 spec into AT_MOST 600, while a 400 spec
        // is left as it is.
        if (maxWidth > 0 && width > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
