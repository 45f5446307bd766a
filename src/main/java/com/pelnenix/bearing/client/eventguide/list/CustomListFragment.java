/*
 * Loads a custom list through a loader. The intent extras build the CustomListModel, a ModelLoader
 * runs it, and the result goes to a JSON adapter bound to a simple title row. setupDataSource must
 * create the model before restarting the loader, because onCreateLoader reads that field.
 */
package com.pelnenix.bearing.client.eventguide.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.ModelLoader;
import com.pelnenix.bearing.client.eventguide.model.CustomListModel;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.global.controller.list.JSONListAdapter;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import org.json.JSONObject;

/**
 * A custom list (nx://customList with listName and title): the items of custom_list_items of that name, in
 * their order; each shows its name and opens its url.
 */
public class CustomListFragment extends ListViewFragment implements LoaderManager.LoaderCallbacks<CursorModel<?>> {

    private JSONListAdapter adapter;
    private CustomListModel model;

    @Override
    protected void setupDataSource(Bundle intentExtras) {
        model = new CustomListModel(intentExtras);
        // The adapter starts with no data; rows appear when onLoadFinished gives it the loaded
        // model.
        adapter = new JSONListAdapter(getActivity(), null, R.layout.list_item_simple, new String[]{"name"},
                new int[]{R.id.list_item_title}, null);
        setListAdapter(adapter);
        if (intentExtras != null) {
            setTitle(intentExtras.getString("title"));
        }
        // restartLoader, unlike initLoader, drops an earlier loader of this id, so a new setup
        // loads with the new model.
        LoaderManager.getInstance(this).restartLoader(R.id.cc_custom_list_loader, null, this);
    }

    @Override
    public Loader<CursorModel<?>> onCreateLoader(int id, Bundle args) {
        return new ModelLoader(getActivity(), model);
    }

    @Override
    public void onLoadFinished(Loader<CursorModel<?>> loader, CursorModel<?> data) {
        adapter.setModel(data);
    }

    @Override
    public void onLoaderReset(Loader<CursorModel<?>> loader) {
        // Clearing the model keeps the adapter from using data the loader has released.
        adapter.setModel(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);
        // optString gives "" for an item without a url, and a non-JSON item gives null; both are
        // skipped below.
        String url = item instanceof JSONObject ? ((JSONObject) item).optString("url") : null;
        if (!TextUtils.isEmpty(url)) {
            startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), url));
        }
    }
}
