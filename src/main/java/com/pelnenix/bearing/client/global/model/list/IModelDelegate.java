package com.pelnenix.bearing.client.global.model.list;

/**
 * Receives the load events of an IModel.
 */
public interface IModelDelegate {

    void modelDidStartLoad(IModel model);

    void modelDidFinishLoad(IModel model);

    void modelDidCancelLoad(IModel model);
}
