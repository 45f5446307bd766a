/*
 * Describes one image asset by a relative path and a remote URL, each passed through
 * BucketUtil.parseBucketFlag when it is set. The bundled flag decides how getAssetPath resolves
 * the path: a bundled asset returns the stored relative path, and any other asset is resolved with
 * FilesystemUtil.getFullLocalPathFor. The JSON constructor and the two-argument constructor mark
 * the asset unbundled, while the one-argument constructor leaves it bundled. The load callbacks do
 * nothing, and equality compares the resolved path, the URL, the tintable flag and the tint
 * colour.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.text.TextUtils;

import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an icon object breakdown by paths and urls.
 * Example:
 * path: /image/icons/app_custom/pdf_icon@2x.png
 * url: color/4485D1/app_custom/pdf_icon.png
 */
public class ThemedLoadable extends BaseLoadable {

    /**
     * LOGTAG.
     */
    private static final String TAG = ThemedLoadable.class.getSimpleName();

    /**
     * Holds the parsed relative path, not the resolved one. getAssetPath resolves it on each call.
     */
    String relPath;
    private int id;
    String remotePath;
    /**
     * Defaults to true so that the one-argument constructor produces a bundled asset.
     */
    private boolean isBundled = true;
    private boolean isTintable = false;

    /**
     * Default constructor set for bundled loadables.
     *
     * @param basePath relative path filename of asset
     */
    public ThemedLoadable(String basePath) {
        this.setAssetPath(basePath);
    }

    /**
     * Unbundled loadables.
     *
     * @param basePath  relative path filename of asset
     * @param remoteUrl remote url of asset
     */
    public ThemedLoadable(String basePath, String remoteUrl) {
        this.setAssetPath(basePath);
        this.setAssetUrl(remoteUrl);
        this.setBundled(false);
    }

    public ThemedLoadable(JSONObject info) {
        if (info != null) {
            try {
                // getString throws when a key is missing, and the keys are read in order. With no
                // "path", nothing is set. With no "uri", the path is set but the URL stays null
                // and tintable stays false.
                this.setAssetPath(info.getString("path"));
                this.setAssetUrl(info.getString("uri"));
                this.isTintable = info.optBoolean("tintable", false);
            } catch (JSONException e) {
                CCLogger.warn(TAG, String.format("There was a problem parsing the JSON = %s - %s", info, e.getMessage()));
            }
        }
        // This is assigned outside the try, so a null or malformed JSON object still produces an
        // unbundled loadable.
        this.isBundled = false;
    }

    /**
     * Sets the loadable id.
     *
     * @param newId the loadable id
     */
    public void setId(int newId) {
        this.id = newId;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getAssetUrl() {
        return this.remotePath;
    }

    void setAssetUrl(String assetUrl) {
        // The URL is stored as parseBucketFlag returns it, so getAssetUrl returns the parsed
        // value, not the raw input.
        this.remotePath = BucketUtil.parseBucketFlag(assetUrl);
    }

    /**
     * @param isBundled Defaults to true. False otherwise.
     */
    public void setBundled(boolean isBundled) {
        this.isBundled = isBundled;
    }

    @Override
    public String getAssetPath() {
        String abs;
        // The same relative path gives different results depending on the bundled flag. Because
        // the flag can be changed later, callers should not cache the result.
        if (this.isBundled()) {
            abs = this.relPath;
        } else {
            abs = FilesystemUtil.getFullLocalPathFor(this.relPath);
        }
        return abs;
    }

    void setAssetPath(String assetPath) {
        this.relPath = BucketUtil.parseBucketFlag(assetPath);
    }

    @Override
    public boolean exists() {
        // A null relative path means the asset does not exist. Otherwise the file check runs
        // first, and a bundled asset counts as existing even when no local file is found.
        return this.relPath != null && ((new File(this.getAssetPath()).exists()) || this.isBundled());
    }

    @Override
    public boolean isBundled() {
        return isBundled;
    }

    @Override
    public boolean equals(Object o) {
        // Any type that is not a ThemedLoadable falls back to reference identity through
        // Object.equals.
        if (!(o instanceof ThemedLoadable)) {
            return super.equals(o);
        }

        ThemedLoadable t = (ThemedLoadable) o;
        // TextUtils.equals treats two nulls as equal. Because the paths compared are the resolved
        // ones, two objects with the same relative path but different bundled flags can differ.
        boolean equals = TextUtils.equals(t.getAssetPath(), this.getAssetPath())
                && TextUtils.equals(t.getAssetUrl(), this.getAssetUrl())
                && t.isTintable == this.isTintable()
                && t.getThemedTintColor() == this.getThemedTintColor();
        return equals;
    }

    @Override
    public boolean isTintable() {
        return isTintable;
    }


    @Override
    public boolean isIcon() {
        // Always false, so a PendingLoadable that wraps this object also reports false for isIcon.
        return false;
    }

    /**
     * The three load callbacks ignore their argument, so PendingLoadable's forwarding to them has
     * no effect.
     */
    @Override
    public void didStartLoad(boolean fromLocal) {
        // do nothing
    }

    @Override
    public void didFinishLoad(boolean fromLocal) {
        // do nothing
    }

    @Override
    public void didFailLoad(boolean fromLocal) {
        // do nothing
    }

}
