/*
 * Wraps a drawable resource id. It has no path or url, so a local provider decodes it by id. The
 * id 0 means no image, and exists is then false. Equality and hash use the id alone, so two
 * instances for the same resource are interchangeable as keys.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * An image bundled as an Android drawable resource.
 */
public class ResLoadable extends BaseLoadable {

    private final int resId;

    public ResLoadable(int resId) {
        this.resId = resId;
    }

    @Override
    public String getAssetPath() {
        return null;
    }

    @Override
    public String getAssetUrl() {
        return null;
    }

    @Override
    public int getId() {
        return resId;
    }

    @Override
    public boolean exists() {
        // 0 is the no-resource value, matching the getId contract.
        return resId != 0;
    }

    @Override
    public boolean isBundled() {
        return true;
    }

    @Override
    public boolean isIcon() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResLoadable && ((ResLoadable) o).resId == resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }

    @Override
    public void didStartLoad(boolean fromLocal) {
    }

    @Override
    public void didFinishLoad(boolean fromLocal) {
    }

    @Override
    public void didFailLoad(boolean fromLocal) {
    }
}
