package com.pelnenix.bearing.client.util.resource.drawable;

import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

import java.lang.ref.WeakReference;

/**
 * A load in progress: the loadable, the view waiting for it and the processor to draw it with.
 */
public class PendingLoadableState {
    public ILoadable loadable;
    /**
     * Held weakly so a pending load never keeps its view alive; get() returns null once collected.
     */
    public WeakReference<View> viewRef;
    public IDrawableProcessor processor;
}
