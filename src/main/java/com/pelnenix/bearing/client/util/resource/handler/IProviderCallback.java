package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Asked by providers for what to show while a loadable is fetched.
 */
public interface IProviderCallback {

    /**
     * @return the bitmap to show in place of the loadable until it is loaded, or null
     */
    Bitmap getDefaultBitmap(Context context, ILoadable loadable);
}
