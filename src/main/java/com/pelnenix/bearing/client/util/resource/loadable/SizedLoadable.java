package com.pelnenix.bearing.client.util.resource.loadable;

import android.graphics.Rect;

public class SizedLoadable extends PendingLoadable {

    @SuppressWarnings("unused")
    private static final String TAG = SizedLoadable.class.getSimpleName();
    Rect size = null;
    LoadableListener _callback = null;

    public SizedLoadable(ILoadable themed, ILoadable fallback) {
        super(themed, fallback);
    }

    public SizedLoadable(ILoadable themed, ILoadable fallback, int width, int height) {
        this(themed, fallback);
        this.setSize(width, height);
    }

    /**
     * sets the target size of the loadable.
     *
     * @param width  target width
     * @param height target height
     */
    public void setSize(int width, int height) {
        this.size = new Rect(0, 0, width, height);
    }

    /**
     * Retrieves the height of this loadable, if it is set.
     *
     * @return target height of the this loadable. 0 if no size is set
     */
    public int getHeight() {
        return size == null ? 0 : size.height();
    }

    /**
     * Returns the width of this loadable resource, if it is set.
     *
     * @return target width of the this loadable. 0 if no size is set
     */
    public int getWidth() {
        return size == null ? 0 : size.width();
    }

    public LoadableListener getLoadableCallBack() {
        return this._callback;
    }

    @Override
    public void didStartLoad(boolean fromLocal) {
        if (this.getLoadableCallBack() != null) {
            this.getLoadableCallBack().didStartLoading(this);
        }
    }

    @Override
    public void didFinishLoad(boolean fromLocal) {
        if (this.getLoadableCallBack() != null) {
            this.getLoadableCallBack().didFinishLoading(this);
        }
    }

    @Override
    public void didFailLoad(boolean fromLocal) {
        if (this.getLoadableCallBack() != null) {
            this.getLoadableCallBack().didFailLoading(this);
        }
    }

    /**
     * Delegates to the themed loadable.
     *
     * @return true or false, according to the current themed loadable
     */
    @Override
    public boolean isTintable() {
        return _themed != null && _themed.isTintable();
    }

}
