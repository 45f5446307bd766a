package com.pelnenix.view.util;

/**
 * A list row that may be swiped aside to reveal its actions.
 */
public interface ISwipable {

    boolean isSwipable();
}
