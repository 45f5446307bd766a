/*
 * Queries the event database for what lies at the given location oids and joins the results into
 * one MergeCursor that the list reads by position. loadWithMore fills that cursor; until it has
 * run, getCount is 0 and getItem returns null. Locations are queried only when mapOid names a geo
 * map, while organizations and activities are always queried, filtered on location_oid. Rows come
 * in the order locations, organizations, activities, each block sorted by its own column. Rows
 * from different blocks therefore carry different columns.
 */
package com.pelnenix.bearing.client.eventguide.map.list;

import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.StringUtility;

/**
 * Merges the locations (for geo maps), organizations and activities at the given
 * locations into a single cursor.
 */
public class ItemsAtLocationModel extends CursorModel<Object> {

    /**
     * Null until loadWithMore runs, and replaced on every later call.
     */
    private MergeCursor cursor;
    private final String[] locationOids;
    private final String mapOid;

    public ItemsAtLocationModel(String mapOid, String... locationOids) {
        this.locationOids = locationOids;
        this.mapOid = mapOid;
    }

    @Override
    public boolean hasCursor() {
        return !isClosed();
    }

    @Override
    public void closeCursor() {
        cursor.close();
    }

    @Override
    public boolean isClosed() {
        return (cursor == null || cursor.isClosed());
    }

    @Override
    public Cursor getMergeCursor() {
        return cursor;
    }

    @Override
    public Uri getContentUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "locations").build();
    }

    @Override
    public Object getItem(int position) {
        // The shared cursor itself is returned, moved to the row, not a copy. A caller must read
        // it before another getItem call moves it again.
        if (hasCursor() && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public void loadWithMore(boolean showAll) {
        DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        Cursor locationsCursor = generateLocationsCursor(databaseQueryHelper);

        Cursor activitiesCursor = generateActivitiesCursor(databaseQueryHelper);
        Cursor organizationsCursor = generateOrganizationsCursor(databaseQueryHelper);

        // The array order fixes the row order of the merged cursor. The locations block is left
        // out when its query was skipped, which happens for non-geo or unknown maps.
        if (locationsCursor != null) {
            cursor = new MergeCursor(new Cursor[]{locationsCursor, organizationsCursor, activitiesCursor});
        } else {
            cursor = new MergeCursor(new Cursor[]{organizationsCursor, activitiesCursor});
        }
    }

    private Cursor generateOrganizationsCursor(DatabaseQueryHelper databaseQueryHelper) {
        // The number of placeholders follows the oid count, so three oids bind three arguments. A
        // null array gives zero placeholders and no arguments.
        String selection = "location_oid in (" +
                StringUtility.questionMarksSeperatedByDelimiter((locationOids == null ? 0 : locationOids.length), ",") + ")";
        String[] selectionArgs = locationOids;
        String[] projection = {"organization_name", "oid", "location_oid", "asset_path", "asset_url"};
        String sortOrder = "organization_name ASC";
        Cursor cursor = databaseQueryHelper.cursorForQuery("v_organizations", projection, selection,
                selectionArgs, null, sortOrder, null, DBContext.DBContextType.EVENT);
        if (cursor != null) {
            // The count is read here so the query runs inside the load rather than when the list
            // first touches the cursor. The same is done for the other two queries.
            cursor.getCount();
        }
        return cursor;
    }

    private Cursor generateActivitiesCursor(DatabaseQueryHelper databaseQueryHelper) {
        String selection = "location_oid in (" +
                StringUtility.questionMarksSeperatedByDelimiter((locationOids == null ? 0 : locationOids.length), ",") + ")";
        String[] selectionArgs = locationOids;
        String[] projection = {"activity_name", "oid", "location_oid", "start_datetime", "end_datetime",
                "asset_path", "asset_url"};
        // Activities are ordered by start time rather than by name, unlike the other two blocks.
        String sortOrder = "start_datetime ASC";
        Cursor cursor = databaseQueryHelper.cursorForQuery("v_all_activities", projection, selection,
                selectionArgs, null, sortOrder, null, DBContext.DBContextType.EVENT);
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    private Cursor generateLocationsCursor(DatabaseQueryHelper databaseQueryHelper) {
        Map map = SyncObject.findFirstByOid(Map.class, mapOid);
        // Location rows are only listed for geo maps. A map that is not found, or one of another
        // type, returns null, and loadWithMore then merges only organizations and activities.
        if (map == null || map.getType() != Map.MapType.GEO) {
            return null;
        }
        String selection = "oid in (" +
                StringUtility.questionMarksSeperatedByDelimiter((locationOids == null ? 0 : locationOids.length), ",") + ")";
        String[] selectionArgs = locationOids;
        // Location rows carry just a name and an oid, fewer columns than the organization and
        // activity rows they are merged with.
        String[] projection = {"name", "oid"};
        String sortOrder = "name ASC";
        Cursor cursor = databaseQueryHelper.cursorForQuery("locations", projection, selection,
                selectionArgs, null, sortOrder, null, DBContext.DBContextType.EVENT);
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

}
