/*
 * Passes the asset manager, display metrics and configuration straight to the Resources
 * constructor, which the platform marks deprecated, hence the warning suppression.
 */
package com.pelnenix.bearing.client.util.resource;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The Android resources a {@link ResourceProxy} extends.
 */
public abstract class ResourceProxyBase extends Resources {

    @SuppressWarnings("deprecation")
    public ResourceProxyBase(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}
