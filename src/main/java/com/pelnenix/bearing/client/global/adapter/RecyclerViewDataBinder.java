package com.pelnenix.bearing.client.global.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a {@link RecyclerViewDataBindAdapter}: makes and fills the
 * view holders of its own rows, numbered from 0 within the section.
 *
 * @param <T> the view holder of this section's rows
 */
public abstract class RecyclerViewDataBinder<T extends RecyclerView.ViewHolder> {

    private final RecyclerViewDataBindAdapter dataBindAdapter;

    public RecyclerViewDataBinder(RecyclerViewDataBindAdapter dataBindAdapter) {
        this.dataBindAdapter = dataBindAdapter;
    }

    public abstract T newViewHolder(ViewGroup parent);

    /**
     * @param position the row's position within this binder
     */
    public abstract void bindViewHolder(T holder, int position);

    /**
     * @return the number of rows of this binder
     */
    public abstract int getItemCount();

    /**
     * Redraws all rows of this binder.
     */
    public final void notifyBinderDataSetChanged() {
        dataBindAdapter.notifyBinderDataSetChanged(this);
    }
}
