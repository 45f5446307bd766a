package com.pelnenix.view.util;

import android.view.View;

/**
 * A list row that may be swiped aside to reveal its actions.
 */
public interface ISwipable {

    boolean isSwipable();

    /**
     * The part of the row that slides aside, uncovering the actions beneath it.
     */
    View getContentView();
}
