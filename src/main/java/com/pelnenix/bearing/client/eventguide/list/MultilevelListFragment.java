package com.pelnenix.bearing.client.eventguide.list;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.multilevel.MLLAdapterFetcher;
import com.pelnenix.bearing.client.eventguide.search.FullTextSearchLoaderHandler;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import org.json.JSONObject;

/**
 * One level of a configurable list (nx://list, nx://listWithSearch, nx://multilevelList with listName and
 * listLevel): the rows that the list template's JavaScript makes of its query, loaded page by page through
 * {@link MLLAdapterFetcher}. A row opens its url (the next level), or else the detail of its record. Where the
 * list's table is in the full-text index, the toolbar's search finds its records instead of the level's rows.
 */
public class MultilevelListFragment extends ListViewFragment {

    private MLLAdapterFetcher fetcher;

    @Override
    protected void setupDataSource(Bundle intentExtras) {
        fetcher = new MLLAdapterFetcher(intentExtras != null ? intentExtras : new Bundle(), getActivity());
        setListAdapter(fetcher.generateAdapter(getActivity()));
        setTitle(fetcher.getTitle());
        fetcher.restartLoader(getActivity());
        setHasOptionsMenu(fetcher.searchEnabled());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchView searchView = new SearchView(getActivity());
        searchView.setQueryHint(fetcher.getSearchHint());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                search(query);
                return true;
            }
        });
        menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.universal_search).setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    /** Searches the list's records for the query, or shows the level's rows again when it is empty. */
    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            if (fetcher.isSearching()) {
                fetcher.clearSearch(getActivity());
                setListAdapter(fetcher.generateAdapter(getActivity()));
                fetcher.restartLoader(getActivity());
            }
            return;
        }
        if (!fetcher.isSearching()) {
            fetcher.startSearch(getActivity());
            setListAdapter(fetcher.generateAdapter(getActivity()));
        }
        fetcher.onSearch(query, getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);
        if (item instanceof Cursor) {
            startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(),
                    FullTextSearchLoaderHandler.navigationUrlForCursor((Cursor) item)));
            return;
        }
        if (!(item instanceof JSONObject)) {
            return;
        }
        String url = ((JSONObject) item).optString("url");
        if (TextUtils.isEmpty(url)) {
            url = NavigatorUrl.detailUrlWithTableNameAndOid(EntityMetadata.baseTableNameFor(fetcher.getTableName()),
                    ((JSONObject) item).optString("oid"));
        }
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), url));
    }
}
