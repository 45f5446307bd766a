package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The button that adds a session to, or removes it from, the schedule; selected while it is scheduled.
 */
public class ScheduleToggleButton extends AppCompatImageButton {

    public ScheduleToggleButton(Context context) {
        super(context);
    }

    public ScheduleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param scheduled whether the session is in the schedule
     */
    public void setState(boolean scheduled) {
        setSelected(scheduled);
    }
}
