package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

public class PagedListLoader extends BaseModelLoader
{
    // ============================================ Constants ==========================================================
    
    private static final String TAG = PagedListLoader.class.getSimpleName();
    
    // ============================================ Constructors ========================================================
    
    public PagedListLoader(final Context context, final CursorModel<?> model)
    {
        super(context, model);
        
        // Only paged models get a paging model; others leave it null, so matchesIntent is always
        // false for them.
        if (model instanceof PagedModel)
        {
            setPagingModel((PagedModel) model);
        }
    }
    
    // ============================================ Loader methods ======================================================
    
    /** 
     * Pulled out into different methods so they can be overridden 
     * by anyone extending this class 
     */
    
    public PagedModel getPagingModel()
    {
        return pagingModel;
    }
    
    public void setPagingModel(final PagedModel model)
    {
        this.pagingModel = model;
    }
    
    @Override
    public boolean isUsingModel(CursorModel<?> model)
    {
        // With either side null the loader never reports the model as its own.
        if (model == null || this.pagingModel == null)
        {
            return false;
        }
        
        return model.equals(this.pagingModel) || model == this.pagingModel;
    }
    
    @Override
    protected boolean shouldCloseOldModel(final CursorModel<?> newModel, final CursorModel<?> oldModel)
    {
        // While a next page is requested the old model is never closed, so earlier pages keep
        // their cursors as the new page is added.
        return getState() != LoaderState.LOAD_REQUESTED && super.shouldCloseOldModel(newModel, oldModel);
    }
    
    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
        registerBroadcastActions();
    }

    @Override
	protected void onStopLoading()
    {
        super.onStopLoading();
        cancelLoad();
    }
    
    @Override
    protected void onReset()
    {
        super.onReset();
        // Stopping here also cancels any load in flight before the cursor may be closed.
        onStopLoading();
        
        // in this instance, if we reset then we should not
        // release the resources because it may be one of many
        // pages of a  paging result right now. we will keep 
        // a meta object referenced though in most applications 
        // that shouldn't matter as the object would be 
        // reloaded anyways.
    	if (isLoadingOrPaging() == false && getOngoingModel() != null
    	        && getOngoingModel().hasCursor())
    	{
    	    // Reached only with no load or page in flight and a cursor open; the ongoing model is
    	    // cleared and the state returns to NOT_STARTED.
    	    unregisterBroadcastReceiver();
    	    getOngoingModel().closeCursor();
    	    setOngoingModel(null);
    		setState(LoaderState.NOT_STARTED);
    	}
    }
    
    @Override
    protected void onAbandon()
    {
        super.onAbandon();
        // Abandon stops page broadcasts but keeps the ongoing model and its cursor.
        unregisterBroadcastReceiver();
    }
    
    @Override
	public void onCanceled(final CursorModel<?> model)
    {
    	// While loading or paging, a cancel leaves the loaded pages untouched.
    	if (isLoadingOrPaging())
    	{
    		return;
    	}
    	
    	super.onCanceled(model);
    }
    
    @Override
    protected CursorModel<?> getContentChangedModel()
    {
        // LOAD_REQUESTED is set only by nextPage, so this branch hands back the next page instead
        // of reloading the current one.
        if (getState() == LoaderState.LOAD_REQUESTED)
        {
            // special treatment for skipping the object completely
            // for the next load.
        	
            final PagedModel next = enqueueNext();
            if (next != null)
            {
                setPagingModel(next);
            }
            // Can return null when there is no next page, the ongoing model is not paged, or a
            // load is running; the paging model then stays on the last page.
            return (CursorModel<?>) next;
        }
        
        CursorModel<?> newCopy = super.getContentChangedModel();
        if (newCopy instanceof PagedModel)
        {
            setPagingModel((PagedModel) newCopy);
        }
        
        return newCopy;
    }
    
    // ========================================= Broadcast helper methods ================================================= 

    private void unregisterBroadcastReceiver()
    {
        // unregister the observers if reset.
        Context context = ApplicationDelegate.getContext();
        
        // broadcast listeners.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
    
    public void registerBroadcastActions()
    {
        if (receiver == null)
        {
            receiver = new BroadcastReceiver()
            {  
                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    // The filter narrows by parts, and this then requires the intent Uri to equal
                    // the detail list Uri exactly.
                    if (PagedListLoader.this.matchesIntent(intent) == true)
                    {
                        nextPage();
                    }
                }  
            };
        }
    	
        // page requests from the actual source of the content.
        IntentFilter f = new IntentFilter("com.pelnenix.listPageFired");
        
        Uri dataUri = null;
        
        if (getPagingModel() != null)
        {
            dataUri = getPagingModel().getDetailListUri();
        }
        
        // set appropriate data for more finely grain detection of events.
        // if any of these are not passed then this might cause all the same
        // page requests to fire in one place.
        if (dataUri != null)
        {
            if (dataUri.getScheme() != null)
            {
                f.addDataScheme(dataUri.getScheme());
            }
            
            if (dataUri.getPath() != null)
            {
                f.addDataPath("" + dataUri.getPath(), 0);
            }
            
            if (dataUri.getHost() != null)
            {
                // A null port matches the host on any port.
                f.addDataAuthority("" + dataUri.getHost(), null);
            }
        }
        
        Context context = ApplicationDelegate.getContext();
        
        // broadcast listeners.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, f);
    }
    
    private BroadcastReceiver receiver;
    
    /**
     * Moves the loader to the next state.
     */
    private void nextPage()
    {
        // Repeated page broadcasts during a load are dropped, so at most one next page is
        // requested at a time.
        if (getState() == LoaderState.LOADING
        		|| getState() == LoaderState.LOAD_REQUESTED)
        {
            return;
        }
        
        if (getOngoingModel() == null)
        {
            CCLogger.warn(TAG, "nextPage: ", "next page was called but ongoing model does not exist. state=" + getState());
            // can't help you otherwise.
            return;
        }
        
        // Only a paged ongoing model that reports more rows moves on; otherwise the broadcast is
        // ignored.
        if (getOngoingModel().hasMore() && getOngoingModel() instanceof PagedModel)
        {
        	// The state must be set before onContentChanged, since getContentChangedModel reads it
        	// to pick the next page.
        	setState(LoaderState.LOAD_REQUESTED);
            onContentChanged();
        }
    }
    
    /**
     * Paging models API
     */
    public static interface PagedModel
    {
        /**
         * @return Should return the next page object in the paging sequence
         * 		provided by the paging model.
         * 
         * if the next model object should not go through paging then it should
         * return null.
         */
        PagedModel getNextPage();
        
        /**
         * Should broadcast that a paging operation is about to take place. This
         * action should be used to keep the different ways in which the paging cycle
         * is initiated. 
         */
        void broadcastPageLoad();
        
        /**
         * Should return the Uri of the detail list it represents. This is used
         * to register broadcast listeners in order to know when to fire
         * the pagination cycle.
         */
        Uri getDetailListUri();
    }
    
    public synchronized PagedModel enqueueNext()
    {
        // No next page while a load is running or the ongoing model is not paged.
        if ((getOngoingModel() instanceof PagedModel) == false || getState() == LoaderState.LOADING)
        {
            return null;
        }
        
        final PagedModel model = getPagingModel();
        
        if (model != null)
        {
            // get the next model in the series.
            return model.getNextPage();
        }
        
        return null;
    }
    
    public boolean matchesIntent(final Intent i)
    {
        PagedModel model = getPagingModel();
        
        if (model == null)
        {
            // a detail list has not been created yet.
            return false;
        }
        
        final Uri dataUri = getPagingModel().getDetailListUri();
        
        if (i.getData() != null && i.getData().equals(dataUri))
        {
            return true;
        }
        
        return false;
    }
    
	// ============================================ Member Variables ====================================================
    
    private PagedModel pagingModel;
    
}
