package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;

import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.cache.SharedBitmapsCacheInterface;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.provider.LocalLoadableProvider;
import com.pelnenix.bearing.client.util.resource.provider.RemoteLoadableProvider;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;

/**
 * A factory to create a BitmapHandler with convenient local defaults without 
 * polluting the caller class.
 */

public class BitmapHandlerFactory {
    
    private final static String TAG = BitmapHandlerFactory.class.getSimpleName();
    
    private BitmapHandler bitmapHandler;
    /**
     * Held weakly so this factory does not keep the context alive.
     */
    private WeakReference<Context> contextReference;
    private ResLoadable defaultLoadable;
    
    public BitmapHandlerFactory (Context context) {
        contextReference = new WeakReference<Context>(context);
    }
    
    public BitmapHandler getBitmapHandler() {
        if (bitmapHandler == null) {
            // The handler is built once and reused; if the context is already gone it stays
            // without providers, and its loads return null.
            bitmapHandler = new BitmapHandler(defaultLoadable);
            
            // create local cached and remote providers
            Context context = contextReference.get();
            if (context != null) {
                BitmapsCacheRetainFragment cache = null;
                // Only contexts that share a cache pass one on; for others the local provider gets
                // a null cache.
                if (context instanceof SharedBitmapsCacheInterface) {
                    // retrieve an instance of the shared bitmap loadable cache and provide it to the bitmap handler.
                    // this allows the cache to live on through configuration changes
                    cache = ((SharedBitmapsCacheInterface)context).getSharedBitmapsCache();
                    
                    if (cache == null) {
                        // early lifecycle event - can't cache yet.
                        bitmapHandler = null;
                        return null;
                    }
                }
                
                // Local is added before remote, so it is asked first for every loadable.
                LocalLoadableProvider local = new LocalLoadableProvider (context, cache);
                bitmapHandler.addProvider(local);
                bitmapHandler.addProvider(new RemoteLoadableProvider (context));
            }
            else
            {
                CCLogger.warn(TAG, "getBitmapHandler: ", "Parent context not available - assets may not load correctly.");
            }
        }
        return bitmapHandler;
    }
}
