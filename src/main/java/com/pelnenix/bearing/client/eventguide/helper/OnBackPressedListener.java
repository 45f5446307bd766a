package com.pelnenix.bearing.client.eventguide.helper;

/**
 * Is offered the back press of its activity first.
 */
public interface OnBackPressedListener {

    /**
     * @return true if the back press was handled
     */
    boolean onBackPressed();
}
