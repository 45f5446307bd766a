package com.pelnenix.bearing.client.global.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

/**
 * Base of the simple list screens: inflates the subclass's layout (holding {@code @android:id/list})
 * and lets the subclass fill the list from the screen's parameters.
 */
public abstract class ABaseListViewFragment extends ListFragment {

    /**
     * @return the layout of the screen
     */
    protected abstract int specifyContentViewId();

    /**
     * Fills the list.
     *
     * @param intentExtras the screen's parameters, or null
     */
    protected abstract void setupDataSource(Bundle intentExtras);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(specifyContentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFastScroll();
    }

    /**
     * Fills the list from the fragment's arguments, or else from the extras of the activity's intent.
     */
    protected void setupDataSourceWithParameters() {
        Bundle parameters = getArguments();
        if (parameters == null && getActivity() != null && getActivity().getIntent() != null) {
            parameters = getActivity().getIntent().getExtras();
        }
        setupDataSource(parameters);
    }

    /**
     * Lets long lists be scrolled by their fast-scroll thumb.
     */
    public void setupFastScroll() {
        getListView().setFastScrollEnabled(true);
    }
}
