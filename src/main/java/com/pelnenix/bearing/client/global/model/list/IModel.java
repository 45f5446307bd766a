package com.pelnenix.bearing.client.global.model.list;

/**
 * A list data source that reports its loading state to IModelDelegates.
 */
public interface IModel {

    /**
     * Adds a delegate to receive the model's load events.
     */
    void addDelegate(IModelDelegate delegate);

    /**
     * @return true if the model holds no items.
     */
    boolean isEmpty();
}
