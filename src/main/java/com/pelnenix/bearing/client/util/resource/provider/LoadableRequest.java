/*
 * Holds a loadable and its processor for one download, plus a mutable flag saying whether the
 * bitmap is decoded after the download.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * A download of a loadable's asset, and whether its bitmap is to be decoded once downloaded.
 */
class LoadableRequest {
    private final ILoadable loadable;
    private final IDrawableProcessor processor;
    /**
     * Defaults to true; only setInflateBitmap(false) turns decoding off.
     */
    private boolean inflateBitmap = true;

    LoadableRequest(ILoadable loadable, IDrawableProcessor processor) {
        this.loadable = loadable;
        this.processor = processor;
    }

    ILoadable getLoadable() {
        return loadable;
    }

    IDrawableProcessor getProcessor() {
        return processor;
    }

    boolean isInflateBitmap() {
        return inflateBitmap;
    }

    void setInflateBitmap(boolean inflateBitmap) {
        this.inflateBitmap = inflateBitmap;
    }
}
