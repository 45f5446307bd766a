/*
 * Connects a multilevel list screen's data loading to the ListAdapter it shows, and switches
 * between a list handler built from a ListTemplate and a full-text search handler. The constructor
 * finds the template from the "listName" and "listLevel" extras and creates an MLLLoaderHandler,
 * passing this object as the handler's result target. startSearch swaps in a
 * FullTextSearchLoaderHandler, onSearch sets its query and restarts the loader, and clearSearch
 * swaps back. Results reach onLoaderResult and go into whichever adapter generateAdapter last
 * built, so the adapter should be regenerated after a mode switch. Parcel support carries the
 * template, handler, table name and extras, and onRestore reconnects the handler to a new
 * activity.
 */
package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListAdapter;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseLoaderHandler;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseModelLoader;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback;
import com.pelnenix.bearing.client.eventguide.search.FullTextSearchLoaderHandler;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.SectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.ListTemplate;
import com.pelnenix.bearing.client.util.db.QueryJSONArray;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

public class MLLAdapterFetcher implements Parcelable, FTSCallback {

    private final static String TAG = MLLAdapterFetcher.class.getSimpleName();
    private final ListTemplate template;
    private final String tableName;
    private final Bundle intentExtras;
    /**
     * The active loader handler. isSearching decides the mode purely by whether this is a
     * FullTextSearchLoaderHandler.
     */
    private BaseLoaderHandler callback;
    /**
     * Set only by generateAdapter. While it is null, onLoaderResult ignores every result.
     */
    private ListAdapter adapter;
    /**
     * Zero means no search is being timed. onSearch sets it in search mode, and the first cursor
     * result clears it after logging the elapsed time.
     */
    private long ftsStartTime;


    public static final Parcelable.Creator<MLLAdapterFetcher> CREATOR
            = new Parcelable.Creator<MLLAdapterFetcher>() {
        public MLLAdapterFetcher createFromParcel(Parcel in) {
            return new MLLAdapterFetcher(in);
        }

        public MLLAdapterFetcher[] newArray(int size) {
            return new MLLAdapterFetcher[size];
        }
    };

    /**
     * tableName comes from the handler built just here, so construction completes only when
     * mLoaderContext is non-null. A missing template is only logged, and the handler still
     * receives the null template.
     */
    public MLLAdapterFetcher(Bundle args, Context mLoaderContext) {


        String listName = args.getString("listName");
        String listLevel = args.getString("listLevel");
        template = ListTemplate.findByListName(listName, listLevel);
        intentExtras = args;

        if (template == null) {
            CCLogger.warn(TAG, "setupDataSource: no list template found for name=" + listName);
        }

        initCallback(mLoaderContext, false);

        tableName = ((MLLLoaderHandler)callback).getTableName();

    }

    /**
     * With a null context the current callback is kept. Otherwise it is replaced by a fresh list
     * handler.
     */
    public void initCallback(Context mLoaderContext, boolean hasCursor) {
        if (mLoaderContext != null) {
            callback = new MLLLoaderHandler(mLoaderContext, this, intentExtras, template, hasCursor);
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them. setCallback points the restored
     * handler back at this new instance so its results arrive here.
     */
    public MLLAdapterFetcher(Parcel in) {
        template = in.readParcelable(MLLAdapterFetcher.class.getClassLoader());
        callback = in.readParcelable(MLLAdapterFetcher.class.getClassLoader());
        tableName = in.readString();
        intentExtras = in.readBundle();
        if(callback !=null){
            callback.setCallback(this);
        }
    }

    /**
     * Returns null in search mode, because only the list handler supplies a title.
     */
    public String getTitle() {

        if (callback != null && callback instanceof MLLLoaderHandler) {
            return ((MLLLoaderHandler) callback).getListTitle();
        }

        return null;
    }

    public ListTemplate getListTemplate() {
        return template;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isSearching() {
        return callback instanceof FullTextSearchLoaderHandler;

    }

    @Override
    public void onLoaderResult(Object result) {

        if (adapter instanceof SimpleCursorAdapter && result instanceof Cursor) {
            ((SimpleCursorAdapter) adapter).swapCursor((Cursor) result);
            if (ftsStartTime != 0) {
                long duration = System.currentTimeMillis() - ftsStartTime;
                CCLogger.verbose(TAG, "onLoaderResult", "full text search duration = " + duration);
                ftsStartTime = 0;
            }

        } else if (adapter instanceof ADataSourceAdapter && result instanceof CursorModel) {
            ((ADataSourceAdapter) adapter).setModel((CursorModel) result);
        } else if (adapter instanceof SectionedListDataSourceAdapter && result instanceof ISectionedModel) {
            ((SectionedListDataSourceAdapter) adapter).setSectionedModel((ISectionedModel) result);
        }

    }

    @Override
    public void onLoaderReset() {

        if (adapter instanceof ADataSourceAdapter) {
            ((ADataSourceAdapter)adapter).setModel(null);
        } else if (adapter instanceof SectionedListDataSourceAdapter) {
            ((SectionedListDataSourceAdapter)adapter).setSectionedModel(null);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in the Parcel constructor.
        dest.writeParcelable(template, flags);
        dest.writeParcelable(callback, flags);
        dest.writeString(tableName);
        dest.writeBundle(intentExtras);
    }


    /**
     * The query and start time are applied only in search mode. The loader is restarted in either
     * mode, so calling this with the list handler just reloads the list.
     */
    public void onSearch(final String query, final FragmentActivity fragmentActivity) {

        if (isSearching()) {
            ftsStartTime = System.currentTimeMillis();
            FullTextSearchLoaderHandler loaderHandler = (FullTextSearchLoaderHandler) callback;
            loaderHandler.setQuery(query);
        }

        //Restart the loader when we search.
       restartLoader(fragmentActivity);
    }

    /**
     * Looks up the distinct entity table names in the full_text_search table and matches them
     * against this list's base table name. For example, if the rows hold "event" and the base name
     * of tableName is "event", the result is true. The query result is closed in the finally block
     * even when a match returns early.
     */
    public boolean searchEnabled() {
        //Gets all the distinct table names which are searchable for this application

        if(tableName == null) {
            return false; //if there is no table name to search we cannot search
        }

        String baseTableName = EntityMetadata.baseTableNameFor(tableName);
        String tableNamesQuery ="SELECT distinct(entity_table_name) as table_name FROM full_text_search";

        QueryJSONArray result = StorageManager.getInstance().getDatabaseQueryHelper().jsonResultsForQuery(tableNamesQuery);
        try {
            for (int i = 0; i < result.length(); i++) {
                JSONObject entityTableName = result.optJSONObject(i);
                if (entityTableName != null) {
                    String table_name = entityTableName.optString("table_name");
                    if (table_name.equals(baseTableName)) {
                        return true;
                    }
                }
            }
        } finally {
            result.close();
        }

        return false;
    }

    /**
     * Flips the mode by replacing the handler. The new handler has no loader running until
     * restartLoader is called.
     */
    protected void toggleCallback(FragmentActivity fragmentActivity) {
        if (isSearching()) {
            callback = new MLLLoaderHandler(fragmentActivity, this, intentExtras, template);
        } else {
            FullTextSearchLoaderHandler ftsLoader = new FullTextSearchLoaderHandler(fragmentActivity, this);
            // Restricts search hits to rows of this list's base table.
            ftsLoader.setFilter(EntityMetadata.baseTableNameFor(tableName));
            callback = ftsLoader;
        }
    }

    /**
     * Only acts in search mode. It swaps back to the list handler and reloads the list.
     */
    public void clearSearch(FragmentActivity fragmentActivity) {

        if (isSearching()) {
            toggleCallback(fragmentActivity);
            restartLoader(fragmentActivity);
        }
    }

    /**
     * Inserts the plural display name of this table into the search placeholder string.
     */
    public String getSearchHint() {
        String tableTitle = EntityMetadata.pluralDisplayNameForTableName(tableName);
        return ApplicationDelegate.getContext().getString(R.string.universal_search_by_model_place_holder_text, tableTitle);
    }

    /**
     * Only switches handlers. The caller still has to regenerate the adapter and call onSearch to
     * load any results.
     */
    public void startSearch(FragmentActivity fragmentActivity) {
        if (!isSearching()) {
            toggleCallback(fragmentActivity);
        }
    }

    /**
     * Requires a non-null callback. The handler first takes the new activity as its context, then
     * the loader already registered under its ID is checked.
     */
    public void onRestore(FragmentActivity fragmentActivity, Bundle savedInstanceState) {
        callback.setContext(fragmentActivity);
        LoaderManager loaderManager = fragmentActivity.getSupportLoaderManager();

        Loader loader = null;
        boolean restoredLoader = false;
        loader = loaderManager.getLoader(callback.getLoaderID());

        if (loader instanceof BaseModelLoader) {
            BaseModelLoader baseModelLoader = (BaseModelLoader) loader;
            restoredLoader = callback.restoreLoader(baseModelLoader);
        }

        // initLoader keeps the existing loader and its data when the handler accepted it.
        // Otherwise restartLoader discards it and loads again.
        if (restoredLoader) {
            loaderManager.initLoader(callback.getLoaderID(), null, callback);
        } else {
            loaderManager.restartLoader(callback.getLoaderID(), null, callback);
        }
    }

    public ListAdapter generateAdapter(FragmentActivity fragmentActivity) {
        return generateAdapter(fragmentActivity, false);
    }

    /**
     * In search mode, builds a cursor adapter that maps the "title" column to list_item_title and
     * starts with no cursor until onLoaderResult swaps one in. Otherwise the list handler builds
     * the adapter.
     */
    public ListAdapter generateAdapter(FragmentActivity fragmentActivity, boolean showSummary) {
        if (isSearching()) {
            adapter = new SimpleCursorAdapter(fragmentActivity, R.layout.list_item_simple, null, new String[]{"title"}, new int[]{R.id.list_item_title}, 0);
        } else {
            adapter = ((MLLLoaderHandler) callback).getAdapter(fragmentActivity, showSummary);
        }
        return adapter;
    }


    /**
     * Always restarts under the current handler's loader ID, which drops any data already loaded
     * for that ID.
     */
    public void restartLoader(FragmentActivity fragmentActivity) {
        fragmentActivity.getSupportLoaderManager().restartLoader(callback.getLoaderID(), null, callback);
    }

}
