// Stand-in for com.cvent.oss.android.uicomponents.MultiRingedSpinner (the product maker's library, not
// available): an indeterminate progress spinner usable in layouts; the app only shows and hides it.
package com.cvent.oss.android.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MultiRingedSpinner extends ProgressBar {
    public MultiRingedSpinner(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MultiRingedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
