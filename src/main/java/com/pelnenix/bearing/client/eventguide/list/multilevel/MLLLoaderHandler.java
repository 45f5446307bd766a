package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.list.PagedListAdapter;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseLoaderHandler;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseModelLoader;
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback;
import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.global.controller.list.JSONListAdapter;
import com.pelnenix.bearing.client.global.controller.list.binder.RemoteImageBinder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ListTemplate;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.provider.LocalLoadableProvider;
import com.pelnenix.bearing.client.util.resource.provider.RemoteLoadableProvider;

import java.util.HashMap;

/**
 * A List's data Loader descriptor. Holds model description and implements a
 * mapping of data parameters to the list's data provider.
 */
public class MLLLoaderHandler extends BaseLoaderHandler {

    @SuppressWarnings("unused")
    private static final String TAG = MLLLoaderHandler.class.getSimpleName();


    private JavaScriptListQueryCursorModel model;

    private Bundle bindVariables;

    private ListAdapter adapter;

    public MLLLoaderHandler(Context ctx, FTSCallback callback, Bundle bindVariables, ListTemplate listTemplate) {
        this(ctx, callback, bindVariables, listTemplate, false);
    }

    public MLLLoaderHandler(Context ctx, FTSCallback callback, Bundle bindVariables, ListTemplate listTemplate, boolean needsRefresh) {
        super(ctx, callback);

        this.bindVariables = bindVariables != null ? new Bundle(bindVariables) : new Bundle();

        if (listTemplate != null) {
            generateModel(listTemplate, needsRefresh);
        }
    }

    public MLLLoaderHandler(Parcel in) {
        super(in);
        bindVariables = in.readBundle();
    }

    /**
     * @return the table this list is built on. This is not guaranteed to be
     * unique
     */
    public String getTableName() {
        return getModel() != null ? getModel().getTableName() : null;
    }

    public String getListTitle() {
        return getModel() != null ? getModel().getListTitle() : null;
    }

    public JavaScriptListQueryCursorModel getModel() {
        return model;
    }

    /**
     * Builds the list model from the passed template, and generates a query
     * cursor model which is ultimately used to load models from
     *
     * @param listTemplate
     * @param bypassCache
     */
    public void generateModel(ListTemplate listTemplate, boolean bypassCache) {
        if (model == null || bypassCache) {
            model = new JavaScriptListQueryCursorModel(listTemplate, bundleToMap());
        }
    }

    public ListAdapter getAdapter(FragmentActivity activity, boolean recreate) {
        if (adapter != null && !recreate)
            return adapter;

        if (getModel() == null)
            return adapter;

        String imageField = "assetPath";
        String imagePathField = "assetUrl";
        RemoteImageBinder asyncImageBinder = new RemoteImageBinder(R.id.list_item_async_image, imageField,
                imagePathField);

        // Instance the single list adapter
        JSONListAdapter jsonAdapter = new JSONListAdapter(activity,
                null,
                R.layout.list_item_guide_left_image,
                new String[]{"title", "subtitle"},
                new int[]{R.id.list_item_title, R.id.list_item_subtitle},
                asyncImageBinder);

        // Assign a smart local->remote loadable provider bitmap handler
        ListBitmapHandler listBitmapHandler = new ListBitmapHandler(new ResLoadable(R.drawable.ic_default));
        // Local provide needs the activity context
        AViewController viewController = (AViewController) activity;
        listBitmapHandler.addProvider(new LocalLoadableProvider(viewController, viewController.getSharedBitmapsCache()));
        listBitmapHandler.addProvider(new RemoteLoadableProvider(activity));
        jsonAdapter.setBitmapHandler(listBitmapHandler);

        // If this list supports bookmark's (cellFavoriting) add the bookmark
        // logic
        OpenedEvent openedEvent = new OpenedEvent();
        if (openedEvent.isMyStuffEnabled() && getModel().getJavaScriptQueryCursor() != null && getModel().getJavaScriptQueryCursor().getListParams().get("cellFavoriting") != null) {
            Object obj = getModel().getJavaScriptQueryCursor().getListParams().get("cellFavoriting");
            if (obj.equals(1) || obj.equals("1")) {
                jsonAdapter.setBookmarkHelper(new BookmarkHelper(activity, getModel().getTableName(), R.id.cc_event_guide_list_bookmark));
            }
        }

        // Create the adapter and register a paged observer to ensure view
        // updates during paged updates
        int headerResId = R.layout.list_event_guide_header;
        PagedListAdapter listAdapter = new PagedListAdapter(activity, jsonAdapter, null, headerResId, R
                .id.list_header_title);

        // Register itself as a paged list observer
        listAdapter.setNotifyDataSetChanged(true);

        adapter = listAdapter;
        return adapter;
    }

    @Override
    public boolean restoreLoader(BaseModelLoader loader) {
        // If loader isn't using the same model, return false
        if (loader == null)
            return false;
        else if (loader.isUsingModel(model)) {

            // Update model for paging queries
            if (loader instanceof PagedListLoader) {
                model = (JavaScriptListQueryCursorModel) ((PagedListLoader) loader).getPagingModel();
            }

            return true;
        }

        return false;
    }

    @Override
    public int getLoaderID() {
        int listLevel = 0;
        Object objListLevel = bindVariables.get("listLevel");
        if (objListLevel instanceof Integer)
            listLevel = (Integer) objListLevel;
        else if (objListLevel instanceof String)
            listLevel = Integer.valueOf((String) objListLevel);

        /**
         * These have the ability to open duplicates of mll's Its roughly safe
         * to assume that mll's can only open up to 10 units deep (prob will
         * never happen)
         */
        Event selectedEvent = Event.getSelectedEvent();

        return 2131362034 + listLevel + (selectedEvent != null ? (int) selectedEvent.getId() * 10 : 0);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Return a paged list loader
        return new PagedListLoader(getContext(), model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bindVariables);
    }

    public static final Parcelable.Creator<MLLLoaderHandler> CREATOR = new Parcelable.Creator<MLLLoaderHandler>() {
        public MLLLoaderHandler createFromParcel(Parcel in) {
            return new MLLLoaderHandler(in);
        }

        public MLLLoaderHandler[] newArray(int size) {
            return new MLLLoaderHandler[size];
        }
    };

    /**
     * Helper function to convert a bundle to map for input to the model, JS
     * context
     */
    protected HashMap<String, Object> bundleToMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (String key : bindVariables.keySet()) {
            if (bindVariables.getString(key) == null) {
                // Check to see if this key has a string array as value
                String[] testStringArrayList = bindVariables.getStringArray(key);
                if (testStringArrayList != null) {
                    map.put(key, testStringArrayList);
                }
            } else {
                map.put(key, bindVariables.getString(key));
            }

        }
        return map;
    }

}
