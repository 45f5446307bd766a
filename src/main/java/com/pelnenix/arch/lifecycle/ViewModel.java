package com.pelnenix.arch.lifecycle;

/**
 * Keeps a screen's data across configuration changes (see {@link ViewModelHolderFragment}) and hands each newly
 * loaded data to the callback of the screen currently showing it.
 *
 * @param <D> Data model stored in the view model
 */
public class ViewModel<D> {

    /**
     * Told when new data has been loaded
     */
    public interface ViewModelCallbacks<D> {
        void onLoadFinished(D oldData, D newData);
    }

    protected D data;

    private ViewModelCallbacks<D> callback;

    public ViewModel() {
    }

    public void setCallback(ViewModelCallbacks<D> callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    /**
     * Keeps the new data and hands it, with the data it replaces, to the callback
     */
    protected void deliverResult(D data) {
        D oldData = this.data;
        this.data = data;
        if (callback != null) {
            callback.onLoadFinished(oldData, data);
        }
    }

    /**
     * This method will be called when this ViewModel is no longer used and will be destroyed.
     */
    public void onCleared() {
        callback = null;
    }
}
