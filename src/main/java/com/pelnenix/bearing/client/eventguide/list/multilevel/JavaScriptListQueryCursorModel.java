/*
 * A paged, sectioned list model whose rows come from a JavaScriptListQueryCursor built from a list
 * template and its bind variables. loadWithMore fetches the total record count once, queries one
 * page through the MLLDefinition offset, and appends the cursor to a merge cursor. It then records
 * header and data positions in the position tracker, deriving section headers from each row's
 * sectionTitle. getItem maps a list position through the tracker to either a row result, cached in
 * activeCache, or a header string. getNextPage clones the model with the offset advanced by 25,
 * and cleanDuplicate produces an unloaded copy.
 */
package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.list.MutableMergeCursor;
import com.pelnenix.bearing.client.eventguide.list.PositionTracker;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ListTemplate;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic model for dynamic mobile list. They dynamically generate the meta data and query against the database.
 * Implements the bare minimum for common usage where as the exact setup is determined by
 * a {@link JavaScriptListQueryCursor} datasource backing the model.
 * <p/>
 * This is the base class for any mobile list.
 */
public class JavaScriptListQueryCursorModel extends CursorModel<JSONArray> implements PagedListLoader.PagedModel, ISectionedModel, Cloneable {

    /**
     * Log tag passed to every CCLogger call in this class.
     */
    private static final String TAG = JavaScriptListQueryCursorModel.class.getSimpleName();


    /**
     * May be null when the cursor cannot be created from the template; loadWithMore, getTableName
     * and hasAssets return early or default in that case.
     */
    private JavaScriptListQueryCursor jsQueryCursor;
    /**
     * May be null; getBindVariables swaps in an empty map, so equality treats a null map and an
     * empty map the same.
     */
    private Map<String, Object> bindVariables;
    private String listTitle;
    private ListTemplate listTemplate;

    ///Used to query and populate the list
    private MLLDefinition definition;


    /**
     * Starts empty; each loaded page's cursor is appended, and hasCursor is true only once the
     * merged rows number more than zero.
     */
    private MutableMergeCursor mergeCursor = new MutableMergeCursor(null);

    //Caches the list item results by position
    private IndexedQueue activeCache = new IndexedQueue(20);

    /**
     * The title is read from the cursor's "title" list param only when the cursor exists;
     * otherwise listTitle stays null, and equals then returns false for this model.
     */
    public JavaScriptListQueryCursorModel(ListTemplate template, Map<String, Object> bindVariables) {
        this.listTemplate = template;
        this.bindVariables = bindVariables;

        definition = new MLLDefinition();

        JavaScriptListQueryCursor jsQueryCursor = JavaScriptListQueryCursor.createUsingListTemplateAndBindVariables(template, bindVariables);

        if (jsQueryCursor != null) {

            String title = null;
            if (jsQueryCursor.getListParams() != null) {
                title = (String) jsQueryCursor.getListParams().get("title");
            }
            listTitle = title;
        }

        setJsQueryCursor(jsQueryCursor);
    }

    private Map<String, Object> getBindVariables() {
        if (bindVariables == null) {
            bindVariables = new HashMap<String, Object>();
        }
        return bindVariables;
    }

    public JavaScriptListQueryCursor getJavaScriptQueryCursor() {
        return jsQueryCursor;
    }

    public void setJsQueryCursor(JavaScriptListQueryCursor jsQueryCursor) {
        this.jsQueryCursor = jsQueryCursor;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getTableName() {
        if (getJavaScriptQueryCursor() == null) {
            return null;
        }
        return getJavaScriptQueryCursor().getTableName();
    }

    public ListTemplate getListTemplate() {
        return listTemplate;
    }

    @Override
    public void broadcastPageLoad() {
        // The state is set before broadcasting, so repeated calls send one broadcast until the
        // state leaves loading.
        if (getState().equals(Model.ModelState.loading)) {
            return;
        }
        setState(Model.ModelState.loading);
        //Broadcast events and that is it!
        //Note each generated Model needs to override the getDetailListUri to ensure that the right content Uri is used;
        Intent eventIntent = new Intent("com.pelnenix.listPageFired");
        eventIntent.setData(getDetailListUri());

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(eventIntent);

    }

    @Override
    public Uri getDetailListUri() {
        Uri.Builder uriBuilder = EventContentProvider.buildListUri(Event.getSelectedEvent(), "multi-level-lists");
        //Only append the template OID when the base uri is not empty
        if (TextUtils.isEmpty(uriBuilder.toString())) {
            return uriBuilder.build();
        }
        uriBuilder.appendPath(listTemplate.getOid());
        return uriBuilder.build();
    }

    @Override
    public PagedListLoader.PagedModel getNextPage() {
        // A null page means there is nothing further to load.
        if (!hasMore()) {
            return null; //We don't have any more
        }
        JavaScriptListQueryCursorModel newModel = null;
        try {
            newModel = (JavaScriptListQueryCursorModel) clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice because the class implements Cloneable.
            CCLogger.error(TAG, "getNextPage: ", "this should never be reached for this class", e);
            return null;
        }
        return newModel;
    }

    @Override
    public Uri getContentUri() {
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "multi-level-lists").build();
    }

    @Override
    public boolean hasCursor() {
        // Counts merged cursor rows, which excludes the header positions that getCount includes.
        return mergeCursor.getCount() > 0;
    }

    @Override
    public Cursor getMergeCursor() {
        return mergeCursor;
    }

    @Override
    public void closeCursor() {
        // Headers and tracker are cleared with the cursor so no position points into closed data;
        // needsReload makes hasMore report true again.
        mergeCursor.close();
        sectionHeaders.clear();
        if (tracker != null) {
            tracker.clear();
        }
        setState(Model.ModelState.needsReload);
    }

    @Override
    public boolean isClosed() {
        return mergeCursor != null && mergeCursor.isClosed();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JavaScriptListQueryCursorModel) {
            JavaScriptListQueryCursorModel otherModel = (JavaScriptListQueryCursorModel) o;
            // Needs a non-null template and title on this side, both equal to the other's, plus
            // matching bind variables.
            return listTemplate != null && listTemplate.equals(otherModel.getListTemplate()) && listTitle != null
                    && listTitle.equals(otherModel.getListTitle()) && bindVariablesMatch(otherModel);
        }
        return false;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        JavaScriptListQueryCursorModel newModel = (JavaScriptListQueryCursorModel) (super.clone()); //Returns a shallow copy which is dirt cheap!
        // Each page starts 25 rows later than the model it was cloned from: offset 0, then 25,
        // then 50.
        newModel.definition.setOffset(definition.getOffset() + 25);
        return newModel;
    }

    private boolean bindVariablesMatch(JavaScriptListQueryCursorModel otherModel) {
        return otherModel.getBindVariables().equals(getBindVariables());
    }

    @Override
    public int getCount() {
        // Includes header positions as well as data positions, so two sections of three rows give
        // 8.
        if (tracker == null) {
            return 0;
        }
        return tracker.size();
    }

    @Override
    public Object getItem(int position) {
        if (tracker == null || tracker.size() <= position) {
            return null;
        }

        // For data positions this is a row index into the merge cursor; for header positions it is
        // an index into the section headers.
        int targetPos = tracker.get(position);
        if (tracker.isData(position) && !getMergeCursor().isClosed()) {
            JSONObject data = activeCache.get(position);

            // On a cache miss the row is built from the merge cursor and stored under the list
            // position, not under the row index.
            if (data == null) {

                data = jsQueryCursor.listItemResult(getMergeCursor(), targetPos);
                activeCache.add(position, data);
            }
            return data;
        } else if (tracker.isHeader(position)) {
            if (getMergeCursor().isClosed() || (getSectionHeaderCount() <= targetPos)) {
                return null;
            }
            return getSectionHeaders().get(targetPos);
        } else {
            return null;
        }
    }


    @Override
    public void loadWithMore(boolean more) {
        if (jsQueryCursor == null) {
            return;
        }

        // A negative total means it has not been fetched yet, so the asset check and count query
        // run only on the first load per definition.
        if (this.definition.getTotalRecordsCount() < 0) {
            jsQueryCursor.generateHasAssets();
            this.definition.setTotalRecordCount(jsQueryCursor.totalResultsCount());
        }

        Cursor newCursor = loadResults();
        //Only track positions for cursors that were actually merged
        if (mergeCursor.add(newCursor)) {
            initPositionTracker(newCursor);
        }
        //We load each data result independently so this will always be loaded.
        setState(Model.ModelState.loaded);
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }


    @Override
    public boolean hasMore() {
        // Starts true, so any state other than error reports more until the loaded record count
        // reaches the total.
        boolean hasMore = true;
        boolean recordsNeedLoad = false;

        switch (getState()) {

            case loading:
            case needsReload:
                recordsNeedLoad = true;
            // loading and needsReload fall through here with recordsNeedLoad set, so they always
            // report more. Example: a total of 60 with 60 records loaded gives false when loaded
            // and true when needsReload.
            default:
                //Let it load if all the records aren't loaded
                if (getRecordCount() >= this.definition.getTotalRecordsCount()) { //No error in record and all in the record query have been loaded
                    hasMore = recordsNeedLoad; //If records need load then there is more to load
                }
                break;
            case error: //Do not keep loading if there is an error
                hasMore = false;
                break;
        }
        return hasMore;
    }

    @Override
    public String getHeaderStringForPosition(int position) {
        Object header = getItem(position);
        // Data positions resolve to JSONObject rows, so they give null here as well.
        if (header == null || !(header instanceof String)) {
            return null;
        }
        return (String) header;
    }

    @Override
    protected String stateToString() {
        String listLevelString = "null";
        if (listTemplate != null) {
            listLevelString = listTemplate.getListLevel();
        }
        return super.stateToString() +
                String.format(", ListLevel=%s", listLevelString);
    }

    @Override
    public Object cleanDuplicate() throws CloneNotSupportedException {
        // Every per-load object is replaced, so the copy starts with no rows, headers, positions
        // or cache. The template, bind variables and query cursor stay the same.
        JavaScriptListQueryCursorModel clone = (JavaScriptListQueryCursorModel) super.clone();
        clone.mergeCursor = new MutableMergeCursor(null);
        clone.setState(Model.ModelState.needsReload);
        clone.definition = new MLLDefinition();
        clone.tracker = null;
        clone.sectionHeaders = new ArrayList<String>();
        clone.activeCache = new IndexedQueue(20);
        return clone;
    }

    private Cursor loadResults() {

        // Both failure paths log the template and bind variables and return null, which
        // loadWithMore then passes to the merge cursor.
        Cursor result = null;
        try {
            if (getJavaScriptQueryCursor() != null) {
                result = getJavaScriptQueryCursor().queryResults(definition);
            }
        } catch (DatabaseException e) {
            CCLogger.error(TAG, "loadResults", String.format("Encountered exception while querying list template = %s, bind variables = %s. Error message = %s", listTemplate, bindVariables, e.getLocalizedMessage()), e);

        } catch (Exception e) {
            CCLogger.error(TAG, "loadResults", String.format("Encountered exception while querying list template = %s, bind variables = %s. Error message = %s", listTemplate, bindVariables, e.getLocalizedMessage()), e);
        }
        return result;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Fields are read in a fixed order: title, template, then the bind-variable bundle.
        listTitle = in.readString();
        listTemplate = in.readParcelable(ListTemplate.class.getClassLoader());
        Bundle bindVars = in.readBundle();
        bindVariables = new HashMap<String, Object>();
        if (bindVars == null) {
            // With no bundle the map stays empty and the query cursor is not rebuilt.
            return;
        }
        Set<String> keys = bindVars.keySet();
        for (String key : keys) {
            // Values are read with getString, so after a restore the map holds only strings, or
            // null for entries that were not strings.
            bindVariables.put(key, bindVars.getString(key));
        }
        jsQueryCursor = JavaScriptListQueryCursor.createUsingListTemplateAndBindVariables(listTemplate, bindVariables);
    }

    /**
     * Uppercases single character headers
     *
     * @param order_header The string that could be of variable length
     * @return the uppercased header if it is a single character, otherwise the header unchanged
     */
    private String sanitizeHeader(String order_header) {
        // Uses the default locale: "a" becomes "A", while "ab" is returned unchanged.
        if (order_header.length() == 1) {
            return order_header.toUpperCase(Locale.getDefault());
        } else {
            return order_header;
        }
    }

    /**
     * @param cursor - The new data to append to the dataModel
     */
    @SuppressWarnings("ConstantConditions")
    protected void initPositionTracker(Cursor cursor) {

        if (cursor == null) {
            return;
        }

        // Created lazily on the first non-null cursor and reset only by closeCursor or
        // cleanDuplicate.
        if (tracker == null) {
            tracker = new PositionTracker();
        }

        List<String> headers = getSectionHeaders();
        int cursorSize = cursor.getCount();

        // New rows index into the merge cursor after those already tracked: with 25 tracked, a
        // 25-row page maps to rows 25 to 49.
        int dataOffset = tracker.getDataCount();
        for (int i = 0; i < cursorSize; i++) {
            JSONObject jo = jsQueryCursor.listItemResult(cursor, i);
            String headerString = getSectionHeader(jo);
            // A header is added before the first row and whenever the title differs, ignoring
            // case, from the last header. Titles "a", "A", "b" give headers A and B and positions
            // H0, D0, D1, H1, D2. A page that continues the last title adds no new header.
            if (headers.isEmpty() ||
                    !headers.get(headers.size() - 1).equalsIgnoreCase(headerString)) {
                tracker.addHeader(headers.size()); //Add this as a header!
                headers.add(headerString);
            }
            tracker.addData(dataOffset + i); //Add this as data
        }
    }

    private String getSectionHeader(JSONObject jo) {
        // A null row or a missing sectionTitle yields an empty header.
        String sectionTitle = jo == null ? "" : jo.optString("sectionTitle", "");
        return sanitizeHeader(sectionTitle);
    }

    public boolean hasAssets() {
        JavaScriptListQueryCursor jsCursor = getJavaScriptQueryCursor();
        // False when no query cursor could be created.
        return jsCursor != null && jsCursor.hasAssets();
    }
}
