/*
 * Shows the list of launch items in a recycler view and reloads it from a background loader each
 * time the fragment resumes. onCreateView installs the adapter, and only afterwards does
 * onActivityCreated start the loader. onLoadFinished hands the loaded list to that adapter, which
 * makes the adapter the single place where loaded items end up. onStart reports a list page view
 * to analytics, titled with the More tab string.
 */
package com.pelnenix.bearing.client.eventguide.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.List;

public class MoreFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<List<LaunchItem>> {
    private MoreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView =  super.onCreateView(inflater,container,savedInstanceState);
        adapter = new MoreListAdapter();
        getRecyclerView().setAdapter(adapter);
        return contentView;
    }

    @Override
    protected int getContentId() {
        return R.layout.base_recyclerview_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id or creates one through onCreateLoader;
        // the onResume that follows restarts it, so the list is fetched fresh on every return to
        // the screen.
        getLoaderManager().initLoader(R.id.cc_more_list_loader, null, this);
    }

    @Override
    protected Uri getListUri() {
        // No content URI is used; the items come from the loader instead.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackedParameterMap params = new TrackedParameterMap();
        params.put(TrackedParameterType.VIEW_TITLE, getString(R.string.bottom_nav_tab_title_more));
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initializing discards any earlier result, so items that became
        // viewable while the user was away appear.
        reloadList();
    }

    private void reloadList() {
        getLoaderManager().restartLoader(R.id.cc_more_list_loader, null, this);
    }

    @Override
    public Loader<List<LaunchItem>> onCreateLoader(int id, Bundle args) {
        // The loading indicator is switched on here and switched off again in onLoadFinished.
        setLoading(true);
        return new AsyncTaskLoader<List<LaunchItem>>(getActivity()) {
            // Last loaded list, kept so a restart of this same loader instance can answer without
            // a new query.
            List<LaunchItem> data;

            @Override
            public List<LaunchItem> loadInBackground() {
                data = LaunchItem.getAllViewableItems();
                return data;
            }

            @Override
            protected void onStartLoading() {
                // Delivers the cached list at once, then loads again only when content has changed
                // or nothing is cached yet.
                if(data != null) {
                    deliverResult(data);
                }

                if(takeContentChanged() || data == null) {
                    forceLoad();
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<LaunchItem>> loader, List<LaunchItem> listItems) {
        setLoading(false);
        // Guards against a result arriving before onCreateView has created the adapter.
        if(adapter != null) {
            adapter.setLaunchItems(listItems);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<LaunchItem>> loader) {}
}
