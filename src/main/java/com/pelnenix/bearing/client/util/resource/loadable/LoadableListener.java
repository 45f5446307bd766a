package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * Told when the load of a loadable starts, finishes or fails.
 */
public interface LoadableListener {

    void didStartLoading(ILoadable loadable);

    void didFinishLoading(ILoadable loadable);

    void didFailLoading(ILoadable loadable);
}
