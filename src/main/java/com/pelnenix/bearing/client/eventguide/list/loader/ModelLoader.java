/*
 * Adds reset handling to the base model loader: on reset it cancels any load still running, closes
 * the cursor of the last delivered model and forgets that model.
 */
package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;

public class ModelLoader extends BaseModelLoader
{
    // ============================================ Constants ==========================================================
    
    private static final String TAG = ModelLoader.class.getSimpleName();
    
    // ============================================ Constructor ========================================================
    
    public ModelLoader(final Context context, final CursorModel<?> model)
    {
        super(context, model);
    }
    
    // ============================================ Loader methods ======================================================
    
	@Override
    protected void onReset()
    {
        super.onReset();
        // The base onStopLoading cancels the background load, whose result then goes to onCanceled
        // to be closed.
        onStopLoading();

        // At this point we can release the resources associated with the
        // ongoing model if needed.
		if (getOngoingModel() != null && getOngoingModel().hasCursor())
		{
			getOngoingModel().closeCursor();
		}
		
		// With no ongoing model, the next onStartLoading forces a load instead of redelivering
		// this closed model.
		setOngoingModel(null);
    }
}
