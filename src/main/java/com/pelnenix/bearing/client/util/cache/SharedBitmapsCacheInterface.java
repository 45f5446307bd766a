package com.pelnenix.bearing.client.util.cache;

/**
 * A screen that shares one bitmap cache among its views, kept across configuration changes.
 */
public interface SharedBitmapsCacheInterface {

    /**
     * @return the screen's cache, or null while the screen cannot hold one yet (or any more)
     */
    BitmapsCacheRetainFragment getSharedBitmapsCache();
}
