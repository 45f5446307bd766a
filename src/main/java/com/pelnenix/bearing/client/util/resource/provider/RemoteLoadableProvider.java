/*
 * Supplies images for loadables that are absent locally but carry an asset URL, by passing
 * requests to the shared ImageRequestManager. Each load first checks network availability. Each
 * request hands the manager this provider's context so results can reach the UI thread. With a
 * supported view the manager's placeholder drawable is returned. Requests without a view,
 * including every child of an ArrayLoadable, only start the download and return null. Context and
 * callback are held weakly, so they read as null once collected.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pelnenix.bearing.client.util.resource.ThemeableHelper;
import com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ArrayLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.IThemeable;

import java.lang.ref.WeakReference;

public class RemoteLoadableProvider implements ILoadableProvider {
    private static final String TAG = RemoteLoadableProvider.class.getSimpleName();
    private final boolean DEBUG = false;

    private WeakReference<ILoadableHandler> _handler;
    private WeakReference<IProviderCallback> _callback;
    private WeakReference<Context> _context;

    public RemoteLoadableProvider(Context context) {
        this.setContext(context);
    }

    @Override
    public void setCallback(IProviderCallback callback) {
        _callback = new WeakReference<IProviderCallback>(callback);
    }

    IProviderCallback getCallback() {
        return _callback != null ? _callback.get() : null;
    }

    void setContext(Context context) {
        _context = new WeakReference<Context>(context);
    }

    Context getContext() {
        return _context != null ? _context.get() : null;
    }

    @Override
    public void setHandler(ILoadableHandler handler) {
        _handler = new WeakReference<ILoadableHandler>(handler);
    }

    @Override
    public boolean canProvideBitmap(ILoadable loadable, IDrawableProcessor processor) {
        if ( loadable == null ) {
            return false;
        }

        if ( loadable instanceof ArrayLoadable ) {
            return canProvideArrayBitmap((ArrayLoadable)loadable, processor);
        }

        // Only a loadable that does not exist locally and has a non-empty asset URL qualifies.
        return ( !loadable.exists() && !StringUtility.isNullOrEmpty(loadable.getAssetUrl()) );
    }

    public boolean canProvideArrayBitmap(ArrayLoadable loadable, IDrawableProcessor processor) {
        ILoadable[] loadables = loadable.getLoadables();
        // Null and already-present children are skipped, so an empty array is providable, and
        // [present, missing with URL] gives true while a missing child with an empty URL gives
        // false.
        for ( ILoadable child : loadables ) {
            if ( child == null || child.exists() ) {
                continue;
            }
            if ( !canProvideBitmap(child, processor) ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canLoadViewLater(View view) {
        // Reports whether the view can take a drawable later: true only for ImageView or
        // IThemeable instances.
        return ( view instanceof ImageView || view instanceof IThemeable );
    }

    @Override
    public Drawable load(ILoadable loadable, IDrawableProcessor processor) {
        // Without a view there is no drawable to hand back, so the drawable is thrown away
        // and the request only makes sure the asset will be there for further queries of
        // this loadable.
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            return null;
        }
        if ( loadable instanceof ArrayLoadable ) {
            downloadImages((ArrayLoadable)loadable, processor);
        } else {
            downloadImage(loadable, null, processor);
        }
        return null;
    }

    @Override
    public Drawable load(ILoadable loadable, View view, IDrawableProcessor processor) {
        // Unlike the view-less overload, this path reports the failure to the loadable before
        // returning null.
        if ( !NetworkAvailabilityCheck.isNetworkAvailable() ) {
            loadable.didFailLoad(false);
            return null;
        }
        if ( loadable instanceof ArrayLoadable ) {
            // For arrays the view is ignored and null is returned; only the children's downloads
            // are started.
            return loadArray((ArrayLoadable)loadable, view, processor);
        } else {
            Drawable drawable = null;
            // Any other non-null view type starts no request and gets null.
            if ( view instanceof IThemeable || view instanceof ImageView || view instanceof VideoView ) {
                drawable = downloadImage(loadable, view, processor);
            } else if (view == null){
                // A null view delegates to the view-less overload, which starts the download and
                // returns null.
                drawable = load(loadable, processor);
            }
            return drawable;
        }
    }

    Drawable loadArray(ArrayLoadable arrayLoadable, View view, IDrawableProcessor processor) {
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            return null;
        }
        downloadImages(arrayLoadable, processor);
        return null;
    }

    private Drawable downloadImage(ILoadable loadable, View view, IDrawableProcessor processor) {
        ImageRequestManager requestManager = ImageRequestManager.getInstance();
        // Every request resets the singleton's context and callback handler, so whichever provider
        // called last decides where results are delivered.
        requestManager.setContext(this.getContext());
        return requestManager.requestImage(loadable, view, processor, this.getCallback());
    }

    private void downloadImages(ArrayLoadable loadable, IDrawableProcessor processor) {
        if ( loadable == null ) {
            return;
        }
        ILoadable[] loadables = loadable.getLoadables();
        // An empty array requests nothing and leaves the manager's context untouched.
        if ( loadables.length == 0 ) {
            return;
        }

        ImageRequestManager requestManager = ImageRequestManager.getInstance();
        requestManager.setContext(this.getContext());
        for ( ILoadable child : loadables ) {
            // A null view means no placeholder is made; the child is only queued for download.
            requestManager.requestImage(child, null, processor, this.getCallback());
        }
    }

    /**
     * Used by ImageRequestManager.onPostRequest. Returns null when the view's pending drawable is
     * absent or not an IAsyncDrawable.
     */
    static IAsyncDrawable getPendingDrawable(View view) {
        Drawable dr = ThemeableHelper.getPendingDrawable(view);
        return ( dr instanceof IAsyncDrawable ) ? (IAsyncDrawable)dr : null;
    }

    @Override
    public void onFinish() {

    }
}
