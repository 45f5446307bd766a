/*
 * Shared behaviour for loadable image assets whose path, URL and load callbacks come from
 * subclasses: it deletes the local asset file, splits the asset path into a directory part and a
 * file name, and holds the fallback and tint flags. getAssetName builds on getAssetBasePath, and
 * both re-read getAssetPath on every call. Setting a themed tint colour also marks the loadable as
 * tinted, and nothing in this class resets that mark.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.text.TextUtils;

import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.DrawableTintingUtil;

import java.io.File;

/**
 * Implements a ILoadable decorator abstraction for any object.
 */
public abstract class BaseLoadable implements ILoadable {

    private static final String TAG = BaseLoadable.class.getSimpleName();
    /**
     * Set to true by PendingLoadable.setFallback when this object is installed as a fallback.
     */
    private boolean isFallback;
    private boolean isTinted;
    /**
     * getThemedTintColor returns this default even while isTinted is still false.
     */
    private int themedTintColor = DrawableTintingUtil.MIDDLE_GRAY;

    @Override
    public void invalidate() {
        // A null or empty path means there is no file to remove, so the method does nothing.
        if (TextUtils.isEmpty(getAssetPath())) {
            return;
        }

        File assetFile = new File(getAssetPath());
        // A missing file is skipped quietly, and a failed delete is only logged, so callers cannot
        // tell whether the file is gone.
        if (assetFile.exists()) {
            CCLogger.verbose(TAG, "invalidate: ", "deleted icon at " + getAssetPath());
            boolean success = assetFile.delete();
            if (!success) {
                CCLogger.warn(TAG, "invalidate", String.format("Failed to delete asset at path %s", getAssetPath()));
            }
        }
    }

    @Override
    public String toString() {
        String result = "{path=" + getAssetPath() + " url=" + getAssetUrl() + "}";
        return getClass() + " " + result;
    }

    /**
     * Returns the base asset path
     * i.e. /local/lobby/and/image/icons/class_icon@2x.png
     * and returns a path of /local/lobby/and/image/icons/
     *
     * @return path of asset
     */
    public String getAssetBasePath() {
        String asset = getAssetPath();
        if (asset == null) {
            return null;
        }

        // Example: "/a/b/c.png" has its last slash at index 4, so the result is "/a/b/". A path
        // with no slash gives "".
        int last = asset.lastIndexOf("/");
        String visPath = "";
        if (last >= 0) {
            visPath = asset.substring(0, last + 1);
        }

        return visPath;
    }

    public String getAssetName() {
        String asset = getAssetPath();
        if (asset == null) {
            return null;
        }

        // A path made only of whitespace has no name, so it returns "" before any splitting.
        if ("".equals(asset.trim())) {
            return "";
        }

        String visPath = getAssetBasePath();
        String local = "";
        // Example: for "/a/b/c.png" the base has length 5, so the name is "c.png". For a path
        // ending in "/" the lengths are equal, so the name is "".
        if (asset.length() > visPath.length()) {
            local = asset.substring(visPath.length());
        }
        return local;
    }

    @Override
    public int getThemedTintColor() {
        return themedTintColor;
    }

    @Override
    public void setThemedTintColor(int themedTintColor) {
        // Any call marks the loadable tinted, even when the colour passed equals the default.
        this.isTinted = true;
        this.themedTintColor = themedTintColor;
    }

    public boolean isFallback() {
        return isFallback;
    }

    public void setIsFallback(boolean isFallback) {
        this.isFallback = isFallback;
    }

    /**
     * Determines if this image will be tinted,
     * Returns false by default.
     *
     * @return if this.getThemedTintColor will be applied to this image asset.
     */
    public boolean isTintable() {
        // ThemedLoadable overrides this with a flag read from JSON.
        return false;
    }

    @Override
    public boolean isTinted() {
        return isTinted;
    }
}
