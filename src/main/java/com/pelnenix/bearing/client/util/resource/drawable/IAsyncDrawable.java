package com.pelnenix.bearing.client.util.resource.drawable;

/**
 * A placeholder drawable shown while its image is loaded in the background.
 */
public interface IAsyncDrawable {

    /**
     * @return the load this drawable stands for
     */
    PendingLoadableState getPendingLoadableState();
}
