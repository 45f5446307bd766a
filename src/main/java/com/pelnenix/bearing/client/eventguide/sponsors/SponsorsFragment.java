/*
 * Lists sponsoring organizations in a RecyclerView built in code, not from a layout. onViewCreated
 * sets the title and starts the loader. The loader queries SponsorsContentProvider, and each
 * finished load swaps in a new SponsorsAdapter on the new cursor. When the loader resets, the
 * adapter is dropped.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;

/**
 * The sponsors (nx://sponsors): the sponsoring organizations from {@link SponsorsContentProvider}, under a header
 * for each sponsorship level, in the levels' order.
 */
public class SponsorsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the inflater's context because there is no layout to inflate.
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.sponsors_default_header);
        // initLoader reuses a running loader with this id, so the list is not reloaded after a
        // configuration change.
        LoaderManager.getInstance(this).initLoader(R.id.cc_sponsors_loader, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ordered by sort order, then by organization name ignoring case, so "acme" comes before
        // "Beta".
        return new CursorLoader(getActivity(), SponsorsContentProvider.getUri(), null, null, null,
                "s.sort_order ASC, o.organization_name COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new adapter is built on each delivered cursor.
        list.setAdapter(new SponsorsAdapter(getActivity(), data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the adapter stops the list from reading the cursor the loader is releasing.
        list.setAdapter(null);
    }
}
