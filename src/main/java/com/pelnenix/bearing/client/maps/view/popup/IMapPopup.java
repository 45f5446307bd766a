package com.pelnenix.bearing.client.maps.view.popup;

import android.view.View;

import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;

/**
 * A popup shown over a map for one of its items
 */
public interface IMapPopup {

    /**
     * The map item whose details the popup shows.
     */
    void setItem(ILocationItem item);

    /**
     * Shows the popup in the map's parent view and returns it
     */
    View show(View mapFragmentsParent);

    /**
     * Removes the popup shown by show.
     */
    void dismiss();
}
