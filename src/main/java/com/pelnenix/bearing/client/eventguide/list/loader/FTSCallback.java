package com.pelnenix.bearing.client.eventguide.list.loader;

/**
 * Receives what a list loader (a list model or a full text search cursor) loaded.
 */
public interface FTSCallback
{
    /**
     * @param result the loaded data, a model or a cursor.
     */
    void onLoaderResult(Object result);

    /**
     * The loader was reset: its data must no longer be used.
     */
    void onLoaderReset();
}
