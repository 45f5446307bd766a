/*
 * Resolves a row's image by name through a ResourceProxy: getLoadable reads the name under the
 * themed key first and, only when that yields no loadable, the name under the image key. A null
 * key, an empty name or a name the proxy cannot resolve skips that step, and non-JSON data or a
 * null proxy gives null.
 */
package com.pelnenix.bearing.client.global.controller.list.binder;

import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

import org.json.JSONObject;

/**
 * An image binder whose images are theme images: the row data names the
 * themed image (themed key), with a plain image key as fallback, and the
 * resource proxy resolves them.
 */
public class ThemeBinder extends ImageBinder
{
    private final String themedKey;
    private final String imageKey;
    private final ResourceProxy proxy;

    public ThemeBinder(int boundResource, String themedKey, String imageKey, DBContext.DBContextType dbContextType, ResourceProxy proxy)
    {
        super(boundResource, dbContextType);
        this.themedKey = themedKey;
        this.imageKey = imageKey;
        this.proxy = proxy;
    }

    public String getThemedKey()
    {
        return themedKey;
    }

    public String getImageKey()
    {
        return imageKey;
    }

    public ResourceProxy getProxy()
    {
        return proxy;
    }

    @Override
    public ILoadable getLoadable(Object data)
    {
        if (!(data instanceof JSONObject) || proxy == null)
        {
            return null;
        }
        JSONObject rec = (JSONObject) data;
        ILoadable loadable = null;
        // optString gives an empty string for a missing key, so a row without the themed key falls
        // through to the image key.
        String themedName = themedKey == null ? null : rec.optString(themedKey);
        if (!TextUtils.isEmpty(themedName))
        {
            loadable = proxy.getLoadable(themedName);
        }
        String imageName = imageKey == null ? null : rec.optString(imageKey);
        // Example: row {"t":"dark_logo","img":"logo"} with keys "t" and "img": if the proxy
        // returns null for "dark_logo" it is asked for "logo"; if it returns a loadable, "logo" is
        // never asked.
        if (loadable == null && !TextUtils.isEmpty(imageName))
        {
            loadable = proxy.getLoadable(imageName);
        }
        return loadable;
    }

    @Override
    public boolean hasLoadableKeys()
    {
        // True when either key is set, even if a given row has no value under it.
        return themedKey != null || imageKey != null;
    }
}
