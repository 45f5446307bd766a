package com.pelnenix.bearing.client.util.resource.provider;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * A request for an image, sent to the download thread.
 */
class ImageMessage {
    ILoadable loadable;
    IDrawableProcessor processor;
    boolean inflateBitmap;
}
