/*
 * Turns a clear horizontal fling into next() or previous() for subclasses and reports any other
 * fling as not handled.
 */
package com.pelnenix.bearing.client.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class AFlingListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // Needs more than 3 px of horizontal travel and speed above 300; x from 100 to 40 at
        // velocityX -800 calls next().
        if ( (int)Math.abs(e1.getX() - e2.getX()) > 3 && Math.abs(velocityX) > 300 ) {
            if ( velocityX < 0 ) {
                // fling left
                next();
                return true;
            } else {
                // fling right
                previous();
                return true;
            }
        }
        return false;
    }

    public abstract void next();
    public abstract void previous();
}
