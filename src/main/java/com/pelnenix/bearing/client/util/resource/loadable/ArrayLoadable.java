/*
 * Groups several loadables so they can be loaded and drawn as one: the processor combines their
 * bitmaps, and the lifecycle calls invalidate, didStartLoad, didFinishLoad and didFailLoad are
 * passed on to each non-null member. The group has no path, url or resource id of its own, so a
 * provider has to reach the files through getLoadables. exists and isBundled hold only if they
 * hold for every non-null member.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

/**
 * Several loadables drawn as one drawable by a processor (layers, states).
 */
public class ArrayLoadable extends BaseLoadable {

    private final IDrawableProcessor processor;
    private final ILoadable[] loadables;

    public ArrayLoadable(IDrawableProcessor processor, ILoadable[] loadables) {
        this.processor = processor;
        // A null array becomes an empty one, so the loops below never need a null check on the
        // array itself; null elements are kept and skipped in each loop.
        this.loadables = loadables != null ? loadables : new ILoadable[0];
    }

    public ILoadable[] getLoadables() {
        return loadables;
    }

    public IDrawableProcessor getProcessor() {
        return processor;
    }

    /**
     * No path of its own; callers must go through getLoadables to reach the members' files.
     */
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
        return 0;
    }

    /**
     * @return true if every loadable of the array exists
     */
    @Override
    public boolean exists() {
        // Null members are skipped, so an empty array, or one holding only nulls, reports true.
        for (ILoadable loadable : loadables) {
            if (loadable != null && !loadable.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if every loadable of the array is bundled
     */
    @Override
    public boolean isBundled() {
        for (ILoadable loadable : loadables) {
            if (loadable != null && !loadable.isBundled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isIcon() {
        return false;
    }

    @Override
    public void invalidate() {
        // Each non-null member deletes its own local copy; nulls are skipped.
        for (ILoadable loadable : loadables) {
            if (loadable != null) {
                loadable.invalidate();
            }
        }
    }

    @Override
    public void didStartLoad(boolean fromLocal) {
        for (ILoadable loadable : loadables) {
            if (loadable != null) {
                loadable.didStartLoad(fromLocal);
            }
        }
    }

    @Override
    public void didFinishLoad(boolean fromLocal) {
        for (ILoadable loadable : loadables) {
            if (loadable != null) {
                loadable.didFinishLoad(fromLocal);
            }
        }
    }

    @Override
    public void didFailLoad(boolean fromLocal) {
        for (ILoadable loadable : loadables) {
            if (loadable != null) {
                loadable.didFailLoad(fromLocal);
            }
        }
    }
}
