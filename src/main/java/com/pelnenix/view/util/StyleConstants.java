/*
 * Defines the integer keys that style lookups use to store and read resource ids in a SparseArray.
 * Each constant takes the next value of a shared counter as the class initializes, so the keys are
 * distinct and run from 0 to 19.
 */
package com.pelnenix.view.util;

public abstract class StyleConstants {
    /**
     * Starts at the int default of 0, so BACKGROUND gets 0. Static initializers run in textual
     * order, so inserting or moving a constant renumbers every constant after it.
     */
    private static int INDEX;

    public static final int BACKGROUND = INDEX;

    /**
     * Pre-increment makes HINT_COLOR 1, TAB_INDICATOR_COLOR 2, and so on, ending with BORDER_COLOR
     * at 19.
     */
    public static final int HINT_COLOR = ++INDEX;
    public static final int TAB_INDICATOR_COLOR = ++INDEX;
    public static final int TEXT_COLOR = ++INDEX;
    public static final int DISABLED_TEXT_COLOR = ++INDEX;
    public static final int LINK_COLOR = ++INDEX;
    public static final int DIVIDER_COLOR = ++INDEX;

    // Layout IDs
    public static final int IMAGE_KEY = ++INDEX;

    public static final int STATE_SELECTED = ++INDEX;
    public static final int STATE_UNSELECTED = ++INDEX;

    // Other custom IDs
    public static final int DRAWABLE_BACKGROUND = ++INDEX;
    public static final int DRAWABLE_PROGRESS = ++INDEX;
    public static final int DRAWABLE_LEFT = ++INDEX;
    public static final int DRAWABLE_TOP = ++INDEX;
    public static final int DRAWABLE_RIGHT = ++INDEX;
    public static final int DRAWABLE_BOTTOM = ++INDEX;
    public static final int DRAWABLE_AVERAGE_PROGRESS = ++INDEX;

    public static final int TINT_COLOR = ++INDEX;
    public static final int DRAWABLE_CURSOR = ++INDEX;
    public static final int BORDER_COLOR = ++INDEX;

}
