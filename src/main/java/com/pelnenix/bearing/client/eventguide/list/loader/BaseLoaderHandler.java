package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * A utility class to abstract loader functionality into distinct benefit-
 * containing parts.
 */
public abstract class BaseLoaderHandler<T> implements Parcelable, LoaderManager.LoaderCallbacks<T>
{
    // ============================================ Constructors =======================================================
    
    public BaseLoaderHandler(final Context context, final FTSCallback callback)
    {
        this.callback = callback;
        this.context = context;
    }
    
    public BaseLoaderHandler(final FTSCallback callback)
    {
        this.callback = callback;
    }
    
    public BaseLoaderHandler(final Parcel in)
    {
    }
    
    // ============================================ Public Methods =====================================================
    
    protected Context getContext()
    {
        return context;
    }
    
    public void setContext(final Context context)
    {
        this.context = context;
    }
    
    public void setCallback(final FTSCallback callback)
    {
        this.callback = callback;
    }
    
    /**
     * When the content changes, the framework may call 
     * onLoadFinished again with the same model. You should ALWAYS 
     * reattach the model to the managing view in the event that 
     * another model was provided, thus refreshing the view.
     */
    @Override
    public void onLoadFinished(final Loader<T> ldr, final T data)
    {
        if (callback != null)
        {
            callback.onLoaderResult(data);
        }
    }
    
    @Override
    public void onLoaderReset(final Loader<T> ldr)
    {
        if (callback != null)
        {
            callback.onLoaderReset();
        }
    }
    
    public abstract int getLoaderID();
    
    /**
     * restoreLoader will be called to restore the loader
     * found in the loader manager during recreation.
     * 
     * @param ldr if the loader is determined to be appropriate,
     * 				then the handler should restart or re-register
     * 				with the loader and return true. If the handler
     * 				determines that the loader is not appropriate, then
     * 				it should return false.
     */
    public abstract boolean restoreLoader(BaseModelLoader ldr);
    
    // ============================================ Member Variables ===================================================
    
    private Context context;
    private FTSCallback callback;
}
