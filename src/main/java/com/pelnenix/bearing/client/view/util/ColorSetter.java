package com.pelnenix.bearing.client.view.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.RGBColor;

/**
 * Controls colors used for dynamic color framework. There are several options below for intercepting
 * icon drawables and changing their color based on items such as the parent background.
 */
public class ColorSetter
{
    public static final int COLOR_DARK = ApplicationDelegate.getContext().getResources().getColor(R.color.cc_dark_grey);

    // Default icon color
    private int iconLabelColor = COLOR_DARK;
    // Default background color
    private int backgroundColor = Color.WHITE;
    // Whether the current background is dark
    private boolean hasDarkBackground;
    private ColorSetterListener listener;

    public void setListener(ColorSetterListener listener) {
        this.listener = listener;
    }

    // Notify listener that color scheme has been updated
    public void notifyListener() {
        if (listener != null) {
            listener.notifyColorsUpdated();
        }
    }

    public ColorSetter()
    {
    }

    // Sets the icon color
    public void setIconLabelColor(int iconLabelColor)
    {
        this.iconLabelColor = iconLabelColor;
    }

    public int getIconLabelColor()
    {
        return iconLabelColor;
    }

    // Sets the background color
    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
        hasDarkBackground = RGBColor.isDark(this.backgroundColor);
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    // Tints the drawable with iconLabelColor.
    public void tintWithIconLabelColor(Drawable drawable)
    {
        if (drawable == null)
        {
            return;
        }
        drawable.setColorFilter(iconLabelColor, PorterDuff.Mode.MULTIPLY);
    }

    // Sets the drawables color to be the backgroundDependentColor.
    public void tintForBackground(Drawable drawable)
    {
        if (drawable == null)
        {
            return;
        }
        drawable.setColorFilter(getBackgroundDependentColor(), PorterDuff.Mode.MULTIPLY);
    }

    /**
     *  Sets a selector with a highlight color for pressed and focused states as the view's background.
     * @param view View to receive the selector
     */
    public void setSelectorBackground(View view)
    {
        StateListDrawable backgroundColor = new StateListDrawable();
        backgroundColor.addState(new int[]{android.R.attr.state_pressed}, ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
        backgroundColor.addState(new int[]{android.R.attr.state_focused}, ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
        backgroundColor.addState(new int[]{}, new ColorDrawable(getBackgroundColor() & 0x00FFFFFF));
        view.setBackground(backgroundColor);
    }

    // Returns white when the background is dark and vise versa
    public int getBackgroundDependentColor()
    {
        return getBackgroundDependentColor(true);
    }

    // Returns the color visible against a dark/light background depending on boolean provided
    // True shows the inverse, False shows the regular
    public int getBackgroundDependentColor(boolean inverse)
    {
        if (inverse)
            return hasDarkBackground ? Color.WHITE : COLOR_DARK;

        return hasDarkBackground ? COLOR_DARK : Color.WHITE;
    }

    // Notified when the color scheme has been updated
    public interface ColorSetterListener {
        void notifyColorsUpdated();
    }
}
