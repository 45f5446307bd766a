package com.pelnenix.bearing.client.global.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter made of sections, each served by a
 * {@link RecyclerViewDataBinder}. The view type of a row is the index of its
 * binder; subclasses decide how binders are kept and ordered.
 */
public abstract class RecyclerViewDataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDataBinder(viewType).newViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int binderPosition = getBinderPosition(position);
        getDataBinder(holder.getItemViewType()).bindViewHolder(holder, binderPosition);
    }

    /**
     * @return the binder serving the given view type
     */
    public abstract RecyclerViewDataBinder getDataBinder(int viewType);

    /**
     * @return the adapter position of the given binder's row
     */
    public abstract int getPosition(RecyclerViewDataBinder binder, int binderPosition);

    /**
     * @return the position, within its binder, of the row at the given adapter position
     */
    public abstract int getBinderPosition(int position);

    public void notifyBinderItemChanged(RecyclerViewDataBinder binder, int binderPosition) {
        notifyItemChanged(getPosition(binder, binderPosition));
    }

    public void notifyBinderDataSetChanged(RecyclerViewDataBinder binder) {
        notifyItemRangeChanged(getPosition(binder, 0), binder.getItemCount());
    }
}
