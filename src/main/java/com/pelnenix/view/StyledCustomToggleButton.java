package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

import com.pelnenix.bearing.R;

/**
 * A button of a detail screen's button bar (note, bookmark, contact …) that shows whether it is on:
 * checked, its label and icon take the (themed) button colour, else grey.
 */
public class StyledCustomToggleButton extends AppCompatButton implements IThemeable {

    public StyledCustomToggleButton(Context context) {
        super(context);
    }

    public StyledCustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledCustomToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param checked whether the button is on; it is then selected
     */
    public void setCheckedState(boolean checked) {
        setSelected(checked);
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        int color = getResources().getColor(isSelected() ? R.color.app_button_color : R.color.cc_medium_grey);
        setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color));
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
}
