/*
 * Backs a list view with the rows of one named custom list, read from the event database through a
 * raw SQL cursor ordered by sort_index. The name comes from the "listName" bundle argument.
 * loadWithMore runs the query and marks the model loaded, getItem turns rows into JSON objects and
 * re-runs the query if the cursor was closed, and closeCursor releases the cursor and flags the
 * model for reload. Equality and duplicates are keyed on the list name.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomListModel extends CursorModel<JSONArray> implements Cloneable {
  
  private static final String TAG = CustomListModel.class.getSimpleName();
  protected String listName;
  /**
   * Open query result; null before the first build and after closeCursor, which getCount, getItem
   * and isClosed all treat as an empty, closed list.
   */
  private Cursor cursor;

  public CustomListModel(Bundle args) {
    initialize(args);  
  }

  public void setListName(String listName) {
    this.listName = listName;
  }

  @Override
  public boolean hasMore() {
    Model.ModelState state = getState();
    // Reports more while a reload is pending or running, so a closed or never-loaded list still
    // asks to be loaded.
    return state == Model.ModelState.needsReload || state == Model.ModelState.loading;
  }

  @Override
  public boolean equals(Object other) {
    boolean equals = false;
    if (other instanceof CustomListModel) {
      CustomListModel otherModel = (CustomListModel)other;
      // Only the list name is compared, so a model whose name is null equals no model.
      equals = (listName != null && listName.equals(otherModel.getListName()));
    }
    return equals;
  }

  @Override
  public int getCount() {
    // A missing or closed cursor counts as zero rows instead of throwing.
    return (cursor == null || isClosed()) ? 0 : cursor.getCount();
  }

  @Override
  public Object getItem(int position) {
    if (isClosed()) {
      // Lazily reopens the query, for example after closeCursor, without changing the model state.
      buildData();
    }

    JSONObject listItemJson = null;
    // An out-of-range position makes moveToPosition fail, so null is returned for it.
    if (hasCursor() && cursor.moveToPosition(position)) {
      final ContentValues values = new ContentValues();
      DatabaseUtils.cursorRowToContentValues(cursor, values);
      listItemJson = JSONHelper.contentValueToJSONObject(values);
    }
    return listItemJson;
  }

  @Override
  public void loadWithMore(boolean more) {
    // The more flag is ignored: one query always loads the whole list.
    buildData();
    setState(Model.ModelState.loaded);
  }

  @Override
  public boolean isEmpty() {
    return (getCount() == 0);
  }

  protected void initialize(Bundle args) {
    if (args == null) {
      return;
    }
    // A missing key gives a null name, which later makes buildData skip the query.
    setListName(args.getString("listName"));
  }

  /**
   * Initialize the list model.
   */
  private void buildData() {
    // get the database
    DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();

    // pk is aliased to _id, the column name Android cursor adapters require.
    String query = "SELECT pk AS _id, * FROM custom_list_items WHERE list_name = ? ORDER BY sort_index";
    String[] selectionArgs = new String[] { listName };

    // A null or empty name runs no query and leaves the current cursor as it is.
    if (!TextUtils.isEmpty(listName)) {
      cursor = databaseQueryHelper.cursorForRawQuery(query, selectionArgs);
    }
  }
  
  @Override
  public boolean hasCursor() {
    return cursor != null;
  }
  
  @Override
  public void closeCursor() {
    if (hasCursor()) {
      cursor.close();
      cursor = null;
    }
    // Runs even when there was no cursor, so hasMore reports true afterwards.
    setState(Model.ModelState.needsReload);
  }
  
  @Override
  public boolean isClosed() {
    return cursor == null || cursor.isClosed();
  }
  
  @Override
  public Cursor getMergeCursor() {
    return cursor;
  }
  
  @Override
  public Uri getContentUri() {
    return EventContentProvider.buildListUri(Event.getSelectedEvent(), "custom-lists").build();
  }

  /**
   * @return the listName
   */
  public String getListName() {
    return listName;
  }

  /** The clone method for this model.
   */
  @Override
  public Object cleanDuplicate() throws CloneNotSupportedException {
    CustomListModel model = (CustomListModel) super.clone();
    // super.clone is shallow, so without this both models would share one cursor and closing
    // either would close it for both.
    model.cursor = null;
    model.setState(Model.ModelState.needsReload);

    return model;
  }
}
