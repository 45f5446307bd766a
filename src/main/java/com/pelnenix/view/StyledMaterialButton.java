/*
 * An AppCompat button whose background tint and text colors come from a style map of color
 * resource ids. The constructor builds that map and calls refreshThemeValues, and onFinishInflate
 * calls it again. refreshThemeValues sets a background tint list through setStyledBackgroundColor,
 * a two-state text color list, and then an optional single tint that replaces the background list.
 * In edit mode the constructor returns before building the map, so every later refresh returns
 * early. The helpers setStyledDrawableStart and setIconTint can be called separately to recolor
 * the first compound drawable, and themed image calls do nothing.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatButton;

import com.pelnenix.bearing.R;
import com.pelnenix.util.RGBColor;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A material design button.
 */
public class StyledMaterialButton extends AppCompatButton implements IThemeable {

    /**
     * Values are color resource ids keyed by StyleConstants; stays null in edit mode.
     */
    protected SparseArray<Integer> styleValues;

    public StyledMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        SparseArray<Integer> attrMap = new SparseArray<Integer>();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledMaterialButton);

        // Keys are StyledMaterialButton styleable indices and values are the keys StyleManager
        // stores them under.
        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(2, StyleConstants.TEXT_COLOR);
        attrMap.put(1, StyleConstants.DISABLED_TEXT_COLOR);
        attrMap.put(3, StyleConstants.TINT_COLOR);
        styleValues = StyleManager.initializeStyle(getContext(), a, this, attrMap);
        // Running this again from onFinishInflate with the same map sets the same color lists
        // again.
        refreshThemeValues();
    }

    /**
     * Called to programatically set the backgroundColor of the button.
     * @param bgColor int resource for the color desired
     */
    public void setStyledBackgroundColor(int bgColor) {
        //Get the desired background color for the button and generate a darker pressed color
        int bgNormalColor = this.getResources().getColor(bgColor);
        // The pressed state gets a shade of the normal color computed by RGBColor.darken.
        int bgPressedColor = RGBColor.darken(bgNormalColor);

        // The disabled state uses this fixed grey instead of bgColor. ColorStateList picks the
        // first state set that matches, so a pressed and focused button is drawn darkened, and the
        // empty set is the fallback for all other states.
        int textColor = this.getResources().getColor(R.color.cc_medium_grey);

        //Set the normal color for the button
        setSupportBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[] {android.R.attr.state_pressed},
                        new int[] {android.R.attr.state_focused},
                        new int[] {-android.R.attr.state_enabled},
                        new int[] {}
                },
                new int[] {
                        bgPressedColor,
                        bgNormalColor,
                        textColor,
                        bgNormalColor
                }
        ));
    }

    /**
     * Recolors the start drawable from getCompoundDrawablesRelative with the iconColor resource in
     * SRC_IN mode, which keeps its shape and replaces its colors; does nothing when there is no
     * start drawable.
     */
    public void setStyledDrawableStart(int iconColor) {
        Drawable originalDrawableStart = getCompoundDrawablesRelative()[0];
        if (originalDrawableStart != null) {

            //Apply the given iconColor to the drawable
            originalDrawableStart.setColorFilter(this.getResources().getColor(iconColor),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Refresh the theme when this view is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode() || styleValues == null) {
            return;
        }
        // The BACKGROUND value is passed on as a color resource id, producing the pressed, focused
        // and disabled tint list.
        if (styleValues.get(StyleConstants.BACKGROUND) != null) {
            setStyledBackgroundColor(styleValues.get(StyleConstants.BACKGROUND));
        }
        if(styleValues.get(StyleConstants.TEXT_COLOR) != null) {
            // enabledColor holds the color for the not-enabled state. It defaults to this grey
            // unless DISABLED_TEXT_COLOR is mapped, and it is applied only when TEXT_COLOR is
            // present.
            int enabledColor = getResources().getColor(R.color.cc_medium_light_grey); //default color to cc_medium_light_grey
            if (styleValues.get(StyleConstants.DISABLED_TEXT_COLOR) != null) {
                enabledColor = getResources().getColor(styleValues.get(StyleConstants.DISABLED_TEXT_COLOR));
            }
            int buttonTextColor = getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR));
            setTextColor( new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[] {}
                    },
                    new int[]{
                        enabledColor,
                        buttonTextColor
                    }
            ));
        }

        // Runs after the background step, so when both keys are present this one-color list
        // replaces the pressed and focused tints for every state.
        if(styleValues.get(StyleConstants.TINT_COLOR) != null) {
            int textColor = getResources().getColor(styleValues.get(StyleConstants.TINT_COLOR));
            setSupportBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[] {}
                    },
                    new int[]{
                        textColor
                    }
            ));
        }

        invalidate();
    }

    /**
     * Tints getCompoundDrawables()[0], the left drawable rather than the relative start one, with
     * TEXT_COLOR. refreshThemeValues does not call it.
     */
    public void setIconTint() {
        if(styleValues != null) {
            Drawable iconDrawable = getCompoundDrawables()[0];
            if(iconDrawable != null && styleValues.get(StyleConstants.TEXT_COLOR) != null) {
                iconDrawable.setTint(getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
            }
        }
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        //NOOP Buttons don't have background images
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }
}
