package com.pelnenix.bearing.client.eventguide.gallery;

/**
 * How the gallery shows an entity's photos: as a grid of thumbnails or one photo at a time, full screen.
 */
public enum GalleryMode
{
    GRID,
    SLIDESHOW
}
