package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ContentValues;

import java.util.ArrayDeque;

/**
 * Keeps used {@link ContentValues} for reuse, so that deserializing many rows does not allocate one per row
 */
public class ContentValuesRecycler {

    private final ArrayDeque<ContentValues> pool = new ArrayDeque<>();

    /**
     * An empty ContentValues, recycled if one is available
     */
    public ContentValues obtain() {
        ContentValues values = pool.poll();
        return values != null ? values : new ContentValues();
    }

    /**
     * Clears the values and keeps them for a later {@link #obtain()}
     */
    public void recycle(ContentValues values) {
        if (values != null) {
            values.clear();
            pool.push(values);
        }
    }
}
