package com.pelnenix.bearing.client.global.model.list;

import android.os.Parcel;
import android.util.Log;

import com.pelnenix.util.MemoryChecker;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Abstract base class that implements the IModel interface. This Model stores a list of weak references to IModelDelegates
 * and will send alerts to its delegates as appropriate when the Model's state changes.
 */
public abstract class Model<T> implements IModel {

    private static final String TAG = Model.class.getSimpleName();

    /**
     * The current state of the model based on the availability of its data source.
     * 
     *
     */
    public static enum ModelState {
        /**
         * Indicates that the model has no data.
         */
        empty,
        /**
         * Indicates that the model needs to reload its data. This is the initial state.
         */
        needsReload,
        /**
         * Indicates that the model is currently loading its data source.
         */
        loading,
        /**
         * Indicates that the data has been loaded.
         */
        loaded,
        /**
         * Indicates that an error occurred while loading the data.
         */
        error
    }

    private ModelState _state = ModelState.needsReload;

    /**
     * 
     * @return The current ModelState of the model
     */
    public ModelState getState() {
        return _state;
    }

    /**
     * Explicitly sets a ModelState
     * 
     * @param state
     */
    protected void setState(ModelState state) {
        _state = state;
    }

    private final Vector<WeakReference<IModelDelegate>> delegateRefs = new Vector<WeakReference<IModelDelegate>>();

    /**
     * Called to set the state to ModelState.loading and fires the modelDidStartLoad(IModel model) delegate method.
     */
    public void didStartLoad() {
        _state = ModelState.loading;
        for (WeakReference<IModelDelegate> deletageRef : delegateRefs) {
            IModelDelegate delegate = deletageRef.get();
            if (delegate != null) {
                delegate.modelDidStartLoad(this);
            }
        }
    }

    /**
     * Called to set the state to ModelState.loaded and fires the modelDidFinishLoad(IModel) delegate method.
     *
     */
    public void didFinishLoad() {
        _state = ModelState.loaded;
        for (WeakReference<IModelDelegate> deletageRef : delegateRefs) {
            IModelDelegate delegate = deletageRef.get();
            if (delegate != null) {
                delegate.modelDidFinishLoad(this);
            }
        }
    }

    /**
     * Called when the model's data has changed: sets the state to ModelState.loaded and fires the
     * modelDidFinishLoad(IModel) delegate method.
     */
    public void notifyDataChanged() {
        didFinishLoad();
    }

    /**
     * Called to set the statet to ModelState.needsReload and fires the modelDidCancelLoad(IModel) delegate method.
     */
    public void didCancelLoad() {
        _state = ModelState.needsReload;
        for (WeakReference<IModelDelegate> deletageRef : delegateRefs) {
            IModelDelegate delegate = deletageRef.get();
            if (delegate != null) {
                delegate.modelDidCancelLoad(this);
            }
        }
    }

    /**
     * @return The Vector of WeakReferences to the Model's IModelDelegates
     */
    protected Vector<WeakReference<IModelDelegate>> getDelegates() {
        return delegateRefs;
    }

    /**
     * Adds a delegate to receive Model events
     * @param delegate The IModelDelegate to add
     */
    @Override
    public void addDelegate(IModelDelegate delegate) {
        //  Do not allow nulls to be added as delegates
        if (delegate == null) {
            return;
        }

        if (!isDelegate(delegate)) {
            getDelegates().add(new WeakReference<IModelDelegate>(delegate));
        }
    }

    /**
     * Checks to see if the Model already has a registered IModelDelegate
     * @param delegate The IModelDelegate in question
     * @return true if the delegate is registered
     */
    protected boolean isDelegate(IModelDelegate delegate) {
        for (WeakReference<IModelDelegate> deletageRef : getDelegates()) {
            IModelDelegate delegate2 = deletageRef.get();

            if (delegate != null && delegate2 == delegate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes an IModelDelegate
     *
     * @param delegate The IModelDelegate to be removed
     */
    public void removeDelegate(IModelDelegate delegate) {
        for (WeakReference<IModelDelegate> ref : getDelegates()) {
            if (ref.get() == delegate) {
                getDelegates().remove(ref);
                break;
            }
        }
    }

    /**
     * Cancels the data source connection.
     */
    public void cancel() {
        if (ModelState.loading == getState()) {
            didCancelLoad();
        }
    }

    /**
     * 
     * @return true if the data source is currently loading. false otherwise
     */
    public boolean isLoading() {
        return (_state == ModelState.loading);
    }

    /**
     * Abstract method that retrieves an item, referenced by the index in the list.
     * 
     * @param index The position of the desired item
     */
    public abstract Object getItem(int index);

    /**
     * Abstract method that returns the number of items in the list.
     *
     * @return the number of items in the list
     */
    public abstract int getCount();

    /**
     * Abstract method that pulls the next batch of data if there is anymore.
     */
    public abstract void loadWithMore(boolean more);

    public boolean hasMore() {
        return true;
    }

    protected void restoreState(String modelStateStr) {
        if ("error".equals(modelStateStr)) {
            setState(ModelState.error);
        } else if ("loaded".equals(modelStateStr)) {
            setState(ModelState.loaded);
        } else if ("empty".equals(modelStateStr)) {
            setState(ModelState.empty);
        } else if ("loading".equals(modelStateStr)) {
            setState(ModelState.loading);
        } else if ("needsReload".equals(modelStateStr)) {
            setState(ModelState.needsReload);
        }
    }

    protected void readFromParcel(Parcel in) {
        restoreState(in.readString());
    }

    public void writeToParcel(Parcel dest, int flags) {
        try {
            String serializedState = stateToString();
            MemoryChecker.canAllocateString(serializedState);
            dest.writeString(serializedState);
        } catch (MemoryChecker.MemoryCheckError memoryCheckError) {
            Log.w(TAG, "writeToParcel: " + memoryCheckError.getMessage());
        }
    }

    protected String stateToString() {
        String stateString = null;
        switch (getState()) {
            case error:
                stateString = "error";
                break;
            case empty:
                stateString = "empty";
                break;
            case loaded:
                stateString = "loaded";
                break;
            case loading:
                stateString = "loading";
                break;
            default:
            case needsReload:
                stateString = "needsReload";
                break;
        }
        return stateString;
    }
}
