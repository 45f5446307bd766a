package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

public class BaseModelLoader extends AsyncTaskLoader<CursorModel<?>>
{
    // ============================================ Constants ==========================================================
    
    private static final String TAG = BaseModelLoader.class.getSimpleName();
    
    // ============================================== Enums ============================================================
    
    public enum LoaderState
    {
        NOT_STARTED,
        LOAD_REQUESTED,
        CANCELED,
        LOADING,
        LOADED,
    }
    
    // ============================================ Constructor ========================================================
    
    public BaseModelLoader(final Context context, final CursorModel<?> model)
    {
        super(context);
        this.newModelRef = model;
        observer = new ForceLoadContentObserver();
    }
    
    // ============================================ Loader methods ======================================================
    
    public void setObserverFired(final boolean isItFired)
    {
    	this.observerFired = isItFired;
    }
    
    public LoaderState getState()
    {
    	return this.state;
    }
    
    public void setState(final LoaderState state)
    {
    	this.state = state;
    }
    
    public CursorModel<?> getOngoingModel()
    {
        return this.ongoingModel;
    }
    
    protected void setOngoingModel(final CursorModel<?> model)
    {
        this.ongoingModel = model;
    }
    
    /**
     * When the content changes, the next load will get the newModelRef
     * model. The older model will be released after the new model is loaded.
     */
    @Override
	public void onContentChanged()
    {
        this.newModelRef = getContentChangedModel();
        
        setObserverFired(true);
        super.onContentChanged();
    }
    
    protected CursorModel<?> getContentChangedModel()
    {
        // copy the old object
        try
        {
            CursorModel<?> clone = null;
            
            if (this.ongoingModel != null)
            {
                clone = (CursorModel<?>) this.ongoingModel.cleanDuplicate();
            }
            else if (this.newModelRef != null)
            {
                clone = (CursorModel<?>) this.newModelRef.cleanDuplicate();
            }
            
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            CCLogger.error(TAG, "getContentChangedModel", "failed to generate duplicate "
                    + "of model object", e);
        }
        
        return null;
    }
    
    /**
     * Called once the Loader has been started dispatchLoaderLoadFinished to start an
     * asynchronous load of the Loaders data.
     */
    @Override
	protected void onStartLoading()
    {
        super.onStartLoading();
        setState(LoaderState.LOADING);
        
        if (takeContentChanged() == false && this.ongoingModel != null)
        {
            this.deliverResult(this.ongoingModel);
        }
        else
        {
            // loading the newModelRef
            forceLoad();
        }
    }
    
    /**
     * Called on worker thread to perform the actual load of the model. The CursorModel object
     * returned by this method will eventually be passed as the parameter to dispatchLoaderLoadFinished
     * in the UI thread.
     */
    @Override
	public CursorModel<?> loadInBackground()
    {
    	if (newModelRef == null)
    	{
    		CCLogger.warn(TAG, "loadInBackground", "called to load but modelRef does not exist!");
    		return null;
    	}
    	
    	// sleep for 500 ms
    	try
    	{
    		Thread.sleep(500);
    	}
    	catch(InterruptedException e)
    	{
    		// no-op
    	}
    	
        // get notified of changes to the model's content
        this.registerContentObserver(newModelRef, observer);

        newModelRef.loadWithMore(true);
        return newModelRef;
    }
    
    @Override
    public void deliverResult(final CursorModel<?> model)
    {
        super.deliverResult(model);
        if (isReset())
        {
            CCLogger.warn(TAG, "deliverResult", "cursor was reset! ongoingModel=" + this.ongoingModel);
            if (model != null && model.hasCursor())
            {
                model.closeCursor();
                model.didCancelLoad();
            }
            
            setState(LoaderState.CANCELED);
            return;
        }
        CursorModel<?> tmp = this.ongoingModel;
        this.ongoingModel = model;
        
        this.newModelRef = null;
        
        if (model != null && model.equals(tmp) == false)
        {
            this.ongoingModel.didFinishLoad();
        }
        
        // only ever close the old model once we have loaded the
        // new model.
        if (shouldCloseOldModel(model, tmp) == true)
        {
            tmp.closeCursor();
        }
        
        setObserverFired(false);
        setState(LoaderState.LOADED);
    }
    
    protected boolean shouldCloseOldModel(final CursorModel<?> newModel, final CursorModel<?> oldModel)
    {
        // close a still open older model if it differs
        // from the newer model or if the observer
        // has fired.
        return oldModel != null &&  (oldModel.equals(newModel) == false || observerFired) 
        		&& oldModel.isClosed() == false;
    }
    
    @Override
	protected void onStopLoading()
    {
        super.onStopLoading();
        cancelLoad();
    }
    
    /**
     * Handles a request to cancel a load.
     */
    @Override
	public void onCanceled(final CursorModel<?> model)
    {
        super.onCanceled(model);
        if (model == null)
        {
            return;
        }
        
        if (model.hasCursor() && model.isClosed() == false)
        {
            model.closeCursor();
        }
        
        model.didCancelLoad();
    }
    
    @Override
    protected void onAbandon()
    {
        super.onAbandon();
        
        CursorModel<?> model = getOngoingModel();
        
        // unregister content observer here
        if (model != null && model.hasCursor())
        {
            try
            {
                Cursor cursor = model.getMergeCursor();
                
                cursor.unregisterContentObserver(observer);
            }
            catch (final IllegalStateException e)
            {
                CCLogger.warn(TAG, "onCanceled", "Unable to unregister content observer " +
                        "- the content observer is not yet registered.");
            }
            catch (final IllegalArgumentException e)
            {
                CCLogger.warn(TAG, "onCanceled", "Unable to unregister content observer " +
                        "- the content observer is null.");
            }
        }
    }
    
    /**
     * Helper methods
     */
    
    protected boolean isLoadingOrPaging()
    {
        return getState() == LoaderState.LOAD_REQUESTED 
                || getState() == LoaderState.LOADING;
    }
    
    void registerContentObserver(final CursorModel<?> model, final ContentObserver observer)
    {
        if (model == null)
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
            		"- model is null.");
            return;
        }
        
        if (observer == null)
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
            		"- observer is null.");
            return;
        }
        
    	final Uri uri = model.getContentUri();
    	
        if (uri == null)
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
            		"- uri is null.");
            return;
        }
        
        Cursor cursor = model.getMergeCursor();
        
        if (cursor != null)
        {
	    	try
			{
	    		cursor.registerContentObserver(observer);
	    		cursor.setNotificationUri(ApplicationDelegate.getContext().getContentResolver(), uri);
			}
			catch (final IllegalStateException e)
			{
	            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
	            		"- the content observer is not yet registered.");
			}
			catch (final IllegalArgumentException e)
			{
	            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
	            		"- the content observer or uri is invalid.");
			}
        }
        else
        {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer " +
            		"- cursor is null.");
        }
    }
    
    /**
     * Used to determine if the given model is the
     * one currently loaded by this loader.
     * 
     * @param model
     */
    public boolean isUsingModel(final CursorModel<?> model)
    {
        if (model == null || this.ongoingModel == null)
        {
            return false;
        }
        
        return model.equals(this.ongoingModel);
    }
    
    // ============================================ Member Variables ====================================================
    
    private CursorModel<?> newModelRef;
    
    private boolean observerFired;
    private LoaderState state = LoaderState.NOT_STARTED;
    
    private CursorModel<?> ongoingModel;

    /**
     * Helps the connection between changes in our content 
     * and invoking the result to send it back to the callbacks.
     */
    final ForceLoadContentObserver observer;
}
