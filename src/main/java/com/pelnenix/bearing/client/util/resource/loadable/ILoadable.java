package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * Describes an image that can be loaded: a bundled asset, a resource, or a remote asset
 * kept in a local file once downloaded.
 */
public interface ILoadable {

    /**
     * @return the local path of the asset (absolute for downloaded assets, relative for bundled ones)
     */
    String getAssetPath();

    /**
     * @return the remote url of the asset, or null if it is not remote
     */
    String getAssetUrl();

    /**
     * @return the resource id of the image, 0 if it has none
     */
    int getId();

    /**
     * @return true if the image can be loaded now, without downloading it
     */
    boolean exists();

    boolean isBundled();

    boolean isIcon();

    boolean isTintable();

    boolean isTinted();

    int getThemedTintColor();

    void setThemedTintColor(int themedTintColor);

    /**
     * Deletes the local copy of the asset, so that it is fetched again.
     */
    void invalidate();

    void didStartLoad(boolean fromLocal);

    void didFinishLoad(boolean fromLocal);

    void didFailLoad(boolean fromLocal);
}
