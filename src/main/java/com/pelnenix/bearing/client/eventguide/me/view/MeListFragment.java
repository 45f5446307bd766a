/*
 * Shows the "me" list for the currently selected event in a recycler view. A loader builds a
 * MeListViewModel on a background thread and hands it to the adapter. The loader is started once
 * the activity exists and restarted on every resume, so each return to the screen rebuilds the
 * model. Each delivered model registers its broadcast receiver, and onPause unregisters the
 * adapter's current one.
 */
package com.pelnenix.bearing.client.eventguide.me.view;

import android.content.Context;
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
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

public class MeListFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<MeListViewModel> {

    public static final String ME_LIST_FRAGMENT_TAG = MeListFragment.class.getSimpleName();

    private MeListAdapter meListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter must exist before any load finishes, because onLoadFinished uses
        // meListAdapter without a null check.
        meListAdapter = new MeListAdapter();
        getRecyclerView().setAdapter(meListAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same loader id is used by reloadList, so a restart replaces this loader rather than
        // adding a second one.
        getLoaderManager().initLoader(R.id.cc_me_list_loader, null, this);
    }

    @Override
    public void onPause() {
        // Both checks are needed because a pause can arrive before any load has delivered a model.
        if (meListAdapter != null && meListAdapter.getViewModel() != null) {
            meListAdapter.getViewModel().unregisterBroadcastReceiver();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.VIEW_TITLE, getString(R.string.bottom_nav_tab_title_me));
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null,
                getArguments(), parameterMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        initCCLogoArea();
        // restartLoader discards the old loader and its cached model, so every resume forces a
        // fresh background load.
        reloadList();
    }

    private void reloadList() {
        getLoaderManager().restartLoader(R.id.cc_me_list_loader, null, this);
    }

    @Override
    public Loader<MeListViewModel> onCreateLoader(int id, Bundle args) {
        // The loading state stays on until onLoadFinished clears it.
        setLoading(true);
        return new MyTask(getContext());
    }

    @Override
    public void onLoadFinished(Loader<MeListViewModel> loader, MeListViewModel data) {
        setLoading(false);
        // The model may be null, so registration is guarded. It pairs with the unregister call in
        // onPause.
        meListAdapter.setViewModel(data);
        if (meListAdapter.getViewModel() != null) {
            meListAdapter.getViewModel().registerBroadcastReceiver();
        }
    }

    @Override
    public void onLoaderReset(Loader<MeListViewModel> loader) {

    }

    private void initCCLogoArea() {
        View ccLogoView = getView().findViewById(R.id.cc_logo_area);
        Event event = Event.getSelectedEvent();
        // With no selected event, the logo keeps whatever visibility it already had.
        if (event != null) {
            if (event.getCcBranding()) {
                ccLogoView.setVisibility(View.VISIBLE);
            } else {
                ccLogoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.me_list_layout;
    }

    @Override
    protected Uri getListUri() {
        // Returns no content URI; the list data comes only from the loader.
        return null;
    }

    private static class MyTask extends AsyncTaskLoader<MeListViewModel> {

        /**
         * Keeps the last result so onStartLoading can deliver it again without reloading.
         */
        MeListViewModel viewModel;

        public MyTask(final Context context) {
            super(context);
        }

        @Override
        public MeListViewModel loadInBackground() {
            // Runs off the main thread and reads the event that is selected at load time.
            viewModel = new MeListViewModel(Event.getSelectedEvent());
            return viewModel;
        }

        // Deliver the cached model; reload only when content changed or nothing is cached yet
        @Override
        protected void onStartLoading() {
            if (viewModel != null) {
                deliverResult(viewModel);
            }
            if (takeContentChanged() || viewModel == null) {
                forceLoad();
            }
        }
    }
}
