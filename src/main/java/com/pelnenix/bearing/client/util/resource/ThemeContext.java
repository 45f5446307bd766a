package com.pelnenix.bearing.client.util.resource;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;

import org.json.JSONObject;

public class ThemeContext {


    protected SparseIntArray colorsArray;
    /**
     * Mapping of drawable Ids to their themed loadables.
     */
    protected SparseArray<ThemedLoadable> drawables = new SparseArray<ThemedLoadable>();

    /**
     * Current theme loaded.
     */
    protected JSONObject theme;

    protected JSONObject getProxyResourceCache() {
        return null;
    }

    protected SparseIntArray getColorCache() {
        if (colorsArray == null) {
            colorsArray = new SparseIntArray();
        }
        return colorsArray;
    }

    protected SparseArray<ThemedLoadable> getDrawableCache() {
        return drawables;
    }
    

    /**
     * Clear cached colors and drawables and drop the current theme.
     */
    public void clear() {
        if (colorsArray != null) {
            colorsArray.clear();
        }

        drawables.clear();

        theme = null;
    }

}
