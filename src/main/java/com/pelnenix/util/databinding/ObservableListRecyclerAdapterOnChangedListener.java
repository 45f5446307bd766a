/*
 * Forwards each change reported by an ObservableList to the matching notify call on a RecyclerView
 * adapter, so the adapter redraws only the affected rows. The adapter is held weakly, so the list
 * does not keep it alive. After it is collected, every callback does nothing.
 */
package com.pelnenix.util.databinding;

import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ObservableListRecyclerAdapterOnChangedListener<T> extends ObservableList.OnListChangedCallback<ObservableList<T>> {

    /**
     * Weak, so a list that outlives its screen does not keep the adapter, and the views it
     * references, in memory.
     */
    private WeakReference<RecyclerView.Adapter> adapterRef;

    public ObservableListRecyclerAdapterOnChangedListener(RecyclerView.Adapter adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onChanged(ObservableList<T> sender) {
        RecyclerView.Adapter adapter = getAdapter();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemRangeChanged(ObservableList<T> sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if(adapter != null) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeInserted(ObservableList<T> sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if(adapter != null) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeMoved(ObservableList<T> sender, int fromPosition, int toPosition, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if(adapter != null) {
            // Only fromPosition and toPosition are passed on, so the adapter is told of a
            // single-item move whatever itemCount is.
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemRangeRemoved(ObservableList<T> sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = getAdapter();
        if(adapter != null) {
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Returns null once the adapter has been garbage collected, which is why each callback checks
     * before notifying.
     */
    private RecyclerView.Adapter getAdapter() {
        return adapterRef.get();
    }

}
