package com.pelnenix.view.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar: takes the theme's title and background colours, which also tint its icons.
 */
public class CCToolbar extends Toolbar {

    public CCToolbar(Context context) {
        super(context);
    }

    public CCToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colours the title, the icons and the background of the toolbar.
     */
    public void updateTheme(Activity activity, int titleColor, int backgroundColor) {
        MenuStyleHelper.colorizeToolbar(this, titleColor, backgroundColor, activity);
    }
}
