package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The button that adds a session to, or removes it from, the schedule; selected while it is scheduled.
 */
public class ScheduleToggleButton extends AppCompatImageButton {

    private static final float POP_SCALE = 1.3f;
    private static final long POP_DURATION_MS = 200;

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
        setState(scheduled, false);
    }

    /**
     * @param scheduled whether the session is in the schedule
     * @param animate   true to make the button pop as it changes
     */
    public void setState(boolean scheduled, boolean animate) {
        boolean changed = isSelected() != scheduled;
        setSelected(scheduled);
        if (animate && changed) {
            animate().cancel();
            setScaleX(POP_SCALE);
            setScaleY(POP_SCALE);
            animate().scaleX(1f).scaleY(1f).setDuration(POP_DURATION_MS).start();
        }
    }
}
