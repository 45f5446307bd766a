package com.pelnenix.bearing.client.global.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.util.analytics.TrackedParameterMap;

/**
 * A list screen of the event guide: once its view exists it fills the list
 * from its parameters and sets the text shown when the list is empty.
 */
public abstract class ListViewFragment extends ABaseListViewFragment {

    private final TrackedParameterMap metricsStringValues = new TrackedParameterMap();

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDataSourceWithParameters();
        setNoDataResourceForModel();
    }

    /**
     * Sets the text shown when the list has no items.
     */
    public void setNoDataResourceForModel() {
        setNoDataMessage(android.R.id.empty, getString(R.string.search_returned_no_results));
    }

    /**
     * @param viewId  the text view that shows the empty list's message
     * @param message the message, or null for none
     */
    protected void setNoDataMessage(int viewId, String message) {
        View view = getView() == null ? null : getView().findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(message);
        }
    }

    protected void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * @return the access handler of the hosting activity, or null
     */
    protected AccessHandler getAccessHandler() {
        return AccessHandler.get(getActivity());
    }

    /**
     * @return the values this screen adds to its page view metrics
     */
    protected TrackedParameterMap getMetricsStringValues() {
        return metricsStringValues;
    }

    /**
     * Shows the last item of the list.
     */
    protected void scrollToBottom() {
        if (getView() == null || getListAdapter() == null || getListAdapter().getCount() == 0) {
            return;
        }
        getListView().setSelection(getListAdapter().getCount() - 1);
    }
}
