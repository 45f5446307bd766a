package com.pelnenix.bearing.client.global.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

/**
 * Base of the list screens: inflates the subclass's layout, which holds the list as
 * {@code R.id.recycler_list} (an {@link com.pelnenix.view.EmptyRecyclerView} shows the
 * {@code @android:id/empty} view when the list has no items) and, optionally, a progress indicator
 * {@code @android:id/progress} shown while the list loads.
 */
public abstract class RecyclerFragment extends Fragment {

    private RecyclerView recyclerView;
    private View progressView;

    /**
     * @return the layout of the screen
     */
    protected abstract int getContentId();

    /**
     * @return the content uri of the listed data, or null if the list does not come from a content provider
     */
    protected abstract Uri getListUri();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentId(), container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(setupLayoutManager(inflater.getContext()));
        progressView = view.findViewById(android.R.id.progress);
        return view;
    }

    /**
     * @return the layout manager of the list; a vertical linear one unless overridden
     */
    protected RecyclerView.LayoutManager setupLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Shows or hides the progress indicator of the list.
     */
    public void setLoading(boolean loading) {
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
