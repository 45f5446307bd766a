/*
 * Shows the items found at one or more map locations in a list. In onCreate the fragment reads a
 * single location oid or a list of them, plus a map oid, from its arguments. When the loader
 * manager asks for a loader, those fields become an ItemsAtLocationModel, and each loaded
 * CursorModel goes to the adapter made in setupDataSource. Tapping a row copies that cursor row
 * into ContentValues and turns it into a URL through the adapter. It then starts the activity that
 * IntentBuilder builds from that URL.
 */
package com.pelnenix.bearing.client.eventguide.map.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.ModelLoader;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * Lists the locations, organizations and activities found at one or more map locations,
 * loading them through a {@link ModelLoader}.
 */
public class ItemsAtLocationFragment extends ListViewFragment implements LoaderManager.LoaderCallbacks<CursorModel<?>> {

    private ItemsAtLocationAdapter adapter;
    /**
     * When both this and locationOids are set, generateModel uses this single oid and ignores the
     * array.
     */
    private String locationOid;
    private String[] locationOids;
    private String mapOid;

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.items_at_location);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupParameters();
    }

    private void setupParameters() {
        if (getArguments() == null) {
            return;
        }

        locationOid = getArguments().getString("location_oid");
        if (getArguments().containsKey("location_oids")) {
            locationOids = getArguments().getStringArray("location_oids");
            // A Bundle returns null from getStringArray when the key holds a value of another
            // type, so a plain string is split on commas instead: "a,b" becomes {"a", "b"}.
            if (locationOids == null) {
                // Fall back to a comma separated string of oids
                locationOids = getArguments().getString("location_oids").split(",");
            }
        }
        mapOid = getArguments().getString("map_oid");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If a loader with this id already exists, restarting it makes onCreateLoader build a
        // fresh model from the current fields. Otherwise initLoader creates it for the first time.
        Loader loader = getLoaderManager().getLoader(R.id.cc_items_at_location_loader);
        if (loader != null) {
            getLoaderManager().restartLoader(R.id.cc_items_at_location_loader, null, this);
        } else {
            getLoaderManager().initLoader(R.id.cc_items_at_location_loader, null, this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Object item = adapter.getItem(position);
        // Only cursor items lead to a detail screen. Anything else, including null, is ignored.
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            String nxUrl = urlForCursorPosition(cursor);
            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(this.getActivity(), nxUrl);
            startActivity(intent);
        }
    }

    /**
     * The empty body keeps the inherited fast-scroll setup from running for this list.
     */
    @Override
    public void setupFastScroll() {
    }

    @Override
    protected void setupDataSource(Bundle savedInstanceState) {
        adapter = new ItemsAtLocationAdapter();
        setListAdapter(adapter);
    }

    @Override
    public void onLoadFinished(Loader<CursorModel<?>> loader, CursorModel<?> data) {
        adapter.setModel(data);
    }

    @Override
    public void onLoaderReset(Loader<CursorModel<?>> loader) {
        // Passing null clears the adapter's model once the loader's data is no longer valid.
        adapter.setModel(null);
    }

    @Override
    public Loader<CursorModel<?>> onCreateLoader(int id, Bundle args) {
        return new ModelLoader(getActivity(), generateModel());
    }

    /**
     * The varargs constructor takes either the one oid or the whole array. A null array reaches
     * the model as null, and its queries then bind no arguments.
     */
    public ItemsAtLocationModel generateModel() {
        return (locationOid != null) ?
                new ItemsAtLocationModel(mapOid, locationOid) : new ItemsAtLocationModel(mapOid, locationOids);
    }

    private String urlForCursorPosition(Cursor cursor) {
        ContentValues itemDetails = new ContentValues();
        // Each column of the row the cursor points at is copied under its column name. The cursor
        // must already be positioned, and the model's getItem does that before returning it.
        DatabaseUtils.cursorRowToContentValues(cursor, itemDetails);
        return ItemsAtLocationAdapter.generateUrl(itemDetails);
    }

}
