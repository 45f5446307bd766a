/*
 * Queues image loads onto a single background worker and, when a view is given, returns a
 * placeholder async drawable right away while remembering the view in a weak map. The worker's
 * replies arrive on a UI-thread Handler whose callback is this singleton. Status replies forward
 * start or fail to the loadable. A bitmap reply is turned into a drawable and set on every waiting
 * view whose pending loadable has the same asset URL. The callback handler is installed only when
 * setContext gets an Activity, and results are dropped once that context has been collected.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.ThemeableHelper;
import com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable;
import com.pelnenix.bearing.client.util.resource.drawable.PendingLoadableState;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.processor.SingleDrawableProcessor;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.DrawableTintingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public class ImageRequestManager implements Handler.Callback {
    private static final String TAG = ImageRequestManager.class.getSimpleName();

    /**
     * Held weakly so the process-wide singleton does not keep an Activity alive; getContext then
     * yields null.
     */
    private WeakReference<Context> context;
    private final ImageRequestConsumer worker;
    /**
     * Keys are weak, so a collected view drops out on its own. The value is the asset URL at
     * request time, but onPostRequest matches on the pending drawable's loadable URL instead.
     */
    private final WeakHashMap<View, String> loadingViews = new WeakHashMap<View, String>();

    private static ImageRequestManager instance = null;

    private ImageRequestManager() {
        // One HandlerThread serves every request, so the worker handles them one at a time in send
        // order; the second argument is passed as the thread priority.
        HandlerThread thread = new HandlerThread("ImageRequestManager", 1);
        thread.start();
        worker = new ImageRequestConsumer(thread.getLooper());
    }

    private void initCallbackHandler() {
        final Context context = this.getContext();
        // The instanceof test also rejects null, so for a missing or non-Activity context no
        // callback handler is installed here.
        if ( context != null && context instanceof Activity ) {
            final Handler.Callback handlerCallback = this;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built inside run() so the Handler binds to the main looper;
                    // Handler(Callback) uses the current thread's Looper and would throw on a
                    // thread without one.
                    Handler handler = new Handler(handlerCallback);
                    worker.setCallbackHandler(handler);
                }
            });
        }
    }

    /**
     * Lazy singleton behind a double-checked lock, so callers share one instance and one worker
     * thread.
     */
    public static ImageRequestManager getInstance() {
        if ( instance == null ) {
            synchronized(ImageRequestManager.class) {
                if ( instance == null ) {
                    instance = new ImageRequestManager();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return context != null ? context.get() : null;
    }

    public void setContext(Context context) {
        // Each call replaces the context and schedules a new callback handler, so the context of
        // the last caller serves all later results.
        this.context = new WeakReference<Context>(context);
        this.initCallbackHandler();
    }

    public Drawable requestImage(ILoadable loadable, View view, IDrawableProcessor processor, IProviderCallback callback) {
        return this.requestImage(loadable, view, processor, callback, true);
    }

    public Drawable requestImage(ILoadable loadable, View view, IDrawableProcessor processor, IProviderCallback callback, boolean inflateBitmap) {
        Message msg = Message.obtain();
        ImageMessage imgMsg = new ImageMessage();
        imgMsg.loadable = loadable;
        imgMsg.processor = processor;
        imgMsg.inflateBitmap = inflateBitmap;
        msg.obj = imgMsg;
        // Sent before the view check, so a request with a null view still starts the load and only
        // skips the placeholder.
        worker.sendMessage(msg);

        if ( view == null ) {
            return null;
        }

        // Reuses the placeholder already on the view when it was made for this very loadable
        // instance, so repeated requests do not stack placeholders.
        Drawable drawable = (Drawable)getMatchingAsyncDrawable(loadable, view);

        if ( drawable == null ) {
            PendingLoadableState state = new PendingLoadableState();
            state.loadable = loadable;
            state.viewRef = new WeakReference<View>(view);
            state.processor = processor;
            // The callback is optional and gives a null default bitmap when absent; processor must
            // be non-null on this path.
            Bitmap defaultBitmap = callback != null ? callback.getDefaultBitmap(getContext(), loadable) : null;
            drawable = processor.getAsyncDrawable(new Bitmap[] { defaultBitmap }, view.getResources(), state);
            loadingViews.put(view, loadable.getAssetUrl());
        }

        return drawable;
    }

    /**
     * Helper function that takes a view and a loadable and returns the
     * asyncDrawable bound to it.  Returns null if there is not a matching one.
     */
    public IAsyncDrawable getMatchingAsyncDrawable(ILoadable loadable, View view) {
        IAsyncDrawable drawable = null;
        Drawable dr = ThemeableHelper.getPendingDrawable(view);
        drawable = ( dr instanceof IAsyncDrawable ) ? (IAsyncDrawable)dr : null;
        // Compares the loadables by reference, so an equal but distinct loadable counts as no
        // match and gets a fresh placeholder.
        if ( drawable != null && drawable.getPendingLoadableState() != null && drawable.getPendingLoadableState().loadable == loadable ) {
            return drawable;
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Object obj = msg.obj;
        // Returning false for any other payload lets the Handler fall through to its own
        // handleMessage.
        if ( obj instanceof ResultMessage ) {
            this.onPostRequest((ResultMessage)obj);
            return true;
        } else if ( obj instanceof RequestStatus ) {
             onRequestStatus((RequestStatus)obj);
            return true;
        }
        return false;
    }

    private void onRequestStatus(RequestStatus requestStatus) {
        LoadableRequest request = requestStatus.request;
        ILoadable loadable = request.getLoadable();
        // Status strings other than "start" and "fail" are ignored.
        if ( requestStatus.status.equals("start") ) {
            loadable.didStartLoad(false);
        } else if ( requestStatus.status.equals("fail") ) {
            loadable.didFailLoad(false);
        }
    }

    private void onPostRequest(ResultMessage result) {
        Context context = this.getContext();
        Bitmap bitmap = result.bitmap;
        LoadableRequest request = result.request;
        // With no live context the result is dropped, and the waiting views keep their
        // placeholders and stay in the map.
        if ( context == null ) {
            return;
        }
        // A missing bitmap only logs when the worker says one was expected; either way nothing is
        // applied.
        if ( bitmap == null ) {
            if ( result.bitmapExpected ) {
                CCLogger.warn(TAG, "onPostRequest: image not at expected location.  cannot load image.");
            }
            return;
        }
        IDrawableProcessor processor = null;
        if ( request.getProcessor() == null ) {
            CCLogger.warn(TAG, "onPostRequest: no processor bound to request.  will use default.  loadable="+request.getLoadable());
            processor = new SingleDrawableProcessor();
        } else {
            processor = request.getProcessor();
        }

        // A single drawable is built and the same instance is set, and tinted when the loadable is
        // tintable, on every matching view.
        Drawable drawable = processor.process(null, new Bitmap[] { bitmap }, context.getResources());

        // Removals are collected and applied after the loop because removing from the map while
        // iterating its key set would throw ConcurrentModificationException.
        ArrayList<View> viewsToRemove = new ArrayList<View>();
        Iterator<View> views = loadingViews.keySet().iterator();
        while (views.hasNext()) {
            View view = views.next();
            IAsyncDrawable iAsyncDrawable = RemoteLoadableProvider.getPendingDrawable(view);
            // Views whose placeholder was already replaced are skipped but stay in the map until
            // collected.
            if(iAsyncDrawable == null) {
                continue;
            }
            PendingLoadableState state = iAsyncDrawable.getPendingLoadableState();
            // If two waiting views show loadables whose URL equals the result's, both receive the
            // drawable and didFinishLoad runs twice on the request's loadable; with no match it
            // never runs.
            if ( state != null
                    && state.loadable.getAssetUrl().equals(request.getLoadable().getAssetUrl()) ) {
                if ( state.loadable.isTintable() ) {
                    DrawableTintingUtil.tintDrawable(state.loadable, drawable);
                }
                ThemeableHelper.setPendingDrawable(view, drawable);
                request.getLoadable().didFinishLoad(false);
                viewsToRemove.add(view);
            }
        }
        for (View view : viewsToRemove) {
            loadingViews.remove(view);
        }
    }
}
