package com.pelnenix.bearing.client.util.resource.handler;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.loadable.ArrayLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.BaseLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.processor.SingleDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.provider.ILoadableProvider;
import com.pelnenix.util.CCLogger;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handler class which handles loading a drawable given an ILoadable description.
 * Allows handling of pending drawables.
 * <p/>
 * This handler takes care of things according to the following control flow:
 * <p/>
 * 1: If the ILoadable obj is pending, it will get the fallback for that handler (if not null)
 * 2: If this ILoadable obj is an Array, collect each value
 * 2a: If we return an array, iterate through all items, if it is also pending, return that in its place.
 * 3: Find a ILoadableProvider that can provide a drawable for this ILoadable obj
 * </p>
 */
public class BitmapHandler implements ILoadableHandler, Closeable {
    private static final String TAG = BitmapHandler.class.getSimpleName();

    private ResLoadable _defaultLoadable;

    private IDrawableProcessor _defaultProcessor;

    /**
     * Creates a new instance of a BitmapHandler.
     */
    public BitmapHandler() {

    }

    /**
     * Creates a new instance of a BitmapHandler with a default pending ILoadable obj set
     *
     * @param pendingLoadable The pending ILoadable obj to use
     */
    public BitmapHandler(ResLoadable pendingLoadable) {
        _defaultLoadable = pendingLoadable;
    }

    /**
     * Gets the default ILoadable obj.
     *
     * @return the default ILoadable obj
     */
    public ILoadable getDefault() {
        return _defaultLoadable;
    }

    IDrawableProcessor getDefaultProcessor() {
        if (_defaultProcessor == null) {
            _defaultProcessor = new SingleDrawableProcessor();
        }
        return _defaultProcessor;
    }

    final ArrayList<ILoadableProvider> _providers = new ArrayList<ILoadableProvider>();

    /**
     * Providers are tried in the order they were added, and the first match wins. With a view, a
     * provider that cannot load later for that view is skipped, even if it can provide the bitmap.
     */
    ILoadableProvider getProviderForLoadable(ILoadable loadable, View view, IDrawableProcessor processor) {
        for (ILoadableProvider provider : _providers) {
            if (provider.canProvideBitmap(loadable, processor)) {
                if (view != null && !provider.canLoadViewLater(view)) {
                    continue;
                }
                return provider;
            }
        }
        return null;
    }

    /**
     * Retrieve pending object for the one given.  If the object is an array loadable, most it's elements
     * will be replaced buy the pending loadable equivalent.
     *
     * @param l object to be checked
     * @return the pending object, or the default loadable
     */
    ILoadable getPending(ILoadable l, IDrawableProcessor processor) {
        // A fallback is used only if it is set and exists; otherwise the loadable is treated like
        // any other.
        if (l instanceof PendingLoadable) {
            PendingLoadable pendingLoadable = (PendingLoadable) l;
            if (pendingLoadable.getFallback() != null && pendingLoadable.getFallback().exists()) {
                return pendingLoadable.getFallback();
            }
        }
        // The result keeps the array's positions: existing items stay, missing ones become their
        // own pending, and null entries stay null.
        if (l instanceof ArrayLoadable) {
            ArrayLoadable array = (ArrayLoadable) l;
            ILoadable[] loadables = array.getLoadables();
            List<ILoadable> pendingArray = new LinkedList<ILoadable>();
            for (int i = 0; i < array.getLoadables().length; i++) {
                ILoadable component = loadables[i];
                if (component != null) {
                    if (component.exists()) {
                        pendingArray.add(component);
                    } else {
                        // The pending is shown now, while the real item starts loading in the
                        // background with the default processor.
                        ILoadable pending = getPending(component, processor);
                        pendingArray.add(pending);
                        //kick off load
                        load(component, null);
                    }
                } else {
                    pendingArray.add(null);
                }
            }
            // An empty array yields the default loadable instead of an empty ArrayLoadable.
            if (!pendingArray.isEmpty()) {
                return new ArrayLoadable(processor, pendingArray.toArray(new ILoadable[pendingArray.size()]));
            }
        }
        // Anything that is neither a usable pending nor an array gets the default loadable, which
        // may be null.
        return _defaultLoadable;
    }

    /**
     * Loads an ILoadable drawable for the supplied component View
     * Returns a drawable or pending drawable if one does not exist.
     *
     * @param loadable the drawable to load - this can be bundled, a remote resources, or remotely packaged
     * @param view     the View this on which to load the record
     * @return the resulting object should be a BitmapDrawable or Drawable - if the drawable doesn't
     * exist the pending graphic will be instead
     */
    @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        // Without providers nothing can be loaded, so this returns null before any pending or
        // fallback lookup.
        if (_providers.isEmpty()) {
            return null;
        }
        if (processor == null) {
            processor = getDefaultProcessor();
        }
        Drawable drawable = null;
        ILoadableProvider provider = getProviderForLoadable(loadable, view, processor);
        if (provider != null) {
            drawable = provider.load(loadable, view, processor);
        }

        if (drawable == null) {
            // could be null because loadable is null, or because it's an invalid ImageResource - 
            if (loadable == null) {
                // allow the 'null drawable' condition for null ImageResources, but not for invalid ones
                return drawable;
            }
            // With no view there is nowhere to show a placeholder, so the pending lookup is
            // skipped.
            if (view == null) {
                return null;
            }

            // loadableRecord is the pending
            ILoadable loadableRecord = getPending(loadable, processor);

            // The identity check ends the recursion when getPending returns the same object that
            // just failed, for example when the default loadable itself cannot be loaded.
            if (loadableRecord != null && loadableRecord != loadable) {
                //if only a fallback exists, show it
                if (loadableRecord.exists()) {
                    drawable = load(loadableRecord, view, processor);
                } else {
                    CCLogger.error(TAG, "load: called for pending but pending doesn't exist! pending=" + loadableRecord);
                }
            }
        }
        return drawable;
    }

    /**
     * Loads an ImageRecord drawable for the supplied component view.
     * Returns a drawable or pending drawable if one does not exist.
     *
     * @param loadable to load
     * @return the resulting object should be a BitmapDrawable or Drawable - if the drawable doesn't
     * exist the pending graphic will be instead
     */
    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        return load(loadable, processor, true);
    }

    /**
     * useDefaultImage allows exactly one fallback step: the pending load is made with false, so a
     * failing pending never recurses further.
     */
    private Drawable load(ILoadable loadable, IDrawableProcessor processor, boolean useDefaultImage) {
        if (_providers.isEmpty()) {
            return null;
        }
        if (processor == null) {
            processor = getDefaultProcessor();
        }

        Drawable drawable = null;
        ILoadableProvider provider = getProviderForLoadable(loadable, null, processor);
        if (provider != null) {
            drawable = provider.load(loadable, processor);
            if (drawable == null) {
                ILoadable pending = getPending(loadable, processor);
                if (useDefaultImage) {
                    drawable = load(pending, processor, false);
                }
            }

        } else {
            // Only logged when no provider accepts the loadable; a provider that accepts it but
            // returns null gets the pending instead.
            CCLogger.warn(TAG, "getDrawable", "no IBitmapProviders can provide bitmap for loadable " + loadable);
        }

        return drawable;
    }

    /**
     * Util method for checking if we expect to kick off a server load.
     *
     * @param l loadable object to check
     * @return true if the asset is not bundled and the loadbale obj doesn't exist
     */
    @Override
    public boolean needsFetching(ILoadable l) {
        // Null is never fetched, and neither is a bundled asset.
        return (l != null && !l.isBundled() && !l.exists());
    }

    /**
     * Adds a new IBitmapProvider to handle the given IAssets connected to a View
     *
     * @param provider the IAssetProvider to add
     */
    public void addProvider(ILoadableProvider provider) {
        // A provider already present by equals is ignored, so setHandler runs only once per
        // provider.
        if (!_providers.contains(provider)) {
            provider.setHandler(this);
            _providers.add(provider);
        }
    }

    /* (non-Javadoc)
     * @see java.io.Closeable#close()
     */
    public void close() throws IOException {
        for (ILoadableProvider provider : _providers) {
            provider.onFinish();
        }
        _defaultLoadable = null;
    }
    
    /**
     * A reload is needed when nothing is shown yet or when what is shown is only a fallback.
     */
    public static boolean shouldReloadImage (Drawable oldDrawable, ILoadable oldLoadable) {
        if (oldDrawable == null) {
            return true;
        }
        else if(oldLoadable != null && oldLoadable instanceof BaseLoadable && ((BaseLoadable)oldLoadable).isFallback()) {
            return true;
        }
        return false;
    }
}
