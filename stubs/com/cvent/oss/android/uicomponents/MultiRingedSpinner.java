// Stand-in for com.cvent.oss.android.uicomponents.MultiRingedSpinner (the product maker's library, not
// available): an indeterminate progress spinner usable in layouts, which the app shows and hides and whose
// animation start time (uptime millis of when it was last made visible) it reads.
package com.cvent.oss.android.uicomponents;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MultiRingedSpinner extends ProgressBar {
    private long animationStartTime = SystemClock.uptimeMillis();

    public MultiRingedSpinner(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MultiRingedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            animationStartTime = SystemClock.uptimeMillis();
        }
        super.setVisibility(visibility);
    }

    public long getAnimationStartTime() {
        return animationStartTime;
    }
}
