/*
 * Lets a TextView handle link taps as the standard link movement method does, but clears the text
 * selection when the finger lifts, and logs a warning instead of throwing when no activity can
 * open the tapped link.
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SafeLinkMovementMethod extends LinkMovementMethod
{
    private static final String TAG = SafeLinkMovementMethod.class.getSimpleName();
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        try
        {
            boolean result = super.onTouchEvent(widget, buffer, event);
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Clearing the selection on release keeps the tapped link from staying
                // highlighted.
                Selection.removeSelection(buffer);
            }
            return result;
        }
        catch (ActivityNotFoundException e)
        {
            CCLogger.warn(TAG, e.toString());
        }

        // Reached only when opening the link threw, so the touch is reported as unhandled.
        return false;
    }
}
