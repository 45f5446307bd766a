package com.pelnenix.bearing.client.maps.view.overlay;

import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;

/**
 * An item shown on a map at a location
 */
public interface ILocationItem {

    LocationWrapperFactory.BaseLocation getLocation();
}
