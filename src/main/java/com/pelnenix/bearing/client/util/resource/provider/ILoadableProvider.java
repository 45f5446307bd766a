package com.pelnenix.bearing.client.util.resource.provider;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * A source of drawables for loadables (local files and resources, remote downloads).
 */
public interface ILoadableProvider {

    /**
     * @return true if this provider can load the loadable
     */
    boolean canProvideBitmap(ILoadable loadable, IDrawableProcessor processor);

    /**
     * @return true if this provider can hand the drawable to the view once loaded
     */
    boolean canLoadViewLater(View view);

    Drawable load(ILoadable loadable, IDrawableProcessor processor);

    Drawable load(ILoadable loadable, View view, IDrawableProcessor processor);

    void setHandler(ILoadableHandler handler);

    void setCallback(IProviderCallback callback);

    /**
     * Called when the handler of this provider is closed.
     */
    void onFinish();
}
