package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.invitations.model.Invitation;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventContentProvider extends ContentProvider {
    private static final String TAG = EventContentProvider.class.getSimpleName();
    /**
     * notifyForUri checks this list for membership. Only "group-restrictions" can actually be
     * produced there, so the other entries never trigger anything.
     */
    public static final String[] activityTracksTypes = new String[] { "group-restrictions", "schedule-items", "activities" };
    // String is tableName, List<String> is List names
    private static Map<String, List<String>> tableNameToListNames = new HashMap<String, List<String>>();
    /**
     * Set once in the static block from getAuthority(). getType and getBaseAuthority call
     * getAuthority() directly and get the same value.
     */
    public static final String AUTHORITY;

    /**
     * These codes must equal the numbers passed to addURI below. Codes registered there without a
     * constant here, such as organizations or people, fall to query's default branch and return
     * null.
     */
    private static final int ACTIVITY_LIST = 3;
    private static final int TRACKS = 400;
    private static final int SCHEDULE_DATES = 500;
    private static final int MY_SCHEDULE = 600;
    private static final int MY_SCHEDULE_DATES = 700;
    private static final int SCHEDULE_ITEM = 15;
    private static final int GROUP_RESTRICTION_LIST = 16;
    //notifications tables
    private static final int NOTIFICATION_LIST = 20;
    private static final int SOCIAL_WALL_ITEM_LIST = 21;
    private static final int CONTACT_LIST = 22;
    // My Compass
    private static final int COMPASS_ITEM_LIST = 23;
    private static final int INVITATION_LIST = 24;
    
    private static final UriMatcher uriMatcher;

    static
    {
        // Maps the schedule_items table to the my-schedule and activity-tracks lists, so one
        // deletion of that table notifies both list URIs.
        List<String> stringList = new ArrayList<String>();
        stringList.add("my-schedule");
        stringList.add("activity-tracks");
        tableNameToListNames.put("schedule_items", stringList);
        // Must be assigned before the addURI calls below, because static initialisers run in order
        // and every pattern uses AUTHORITY.
        AUTHORITY = getAuthority();
        // match() returns this -1 for URIs with no registered pattern, which sends them to the
        // default branches.
        uriMatcher = new UriMatcher(-1);
        // Event root URI
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/", 1000);
        // List URIs
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/organizations", 1);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/activities", 3);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/people", 5);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/pages", 7);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/maps", 12);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/attendees", 14);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/group-restrictions", 16);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/translations", 17);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/entity-policies", 18);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/entity-policy-memberships", 19);
        //notifications list
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/notifications", 20);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/socialwall_items", 21);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/contacts", 22);
        // My compass
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/compass-items", 23);

        // Entity URIs
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/organizations/*", 2);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/activities/*", 4);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/people/*", 6);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/pages/*", 8);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/maps/*", 11);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/locations/*", 10);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/attendees/*", 13);

        // Extra List URIs from Entities
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/multi-level-lists", 200);
        // The bare list and the list with a trailing segment share code 400. query therefore
        // treats both alike and ignores the extra segment.
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/activity-tracks", 400);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/activity-tracks/*", 400);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/schedule_dates", 500);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/schedule-items", 15);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/schedule-items/*", 15);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/my-schedule", 600);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/my-schedule/*", 600);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/my_schedule_dates", 700);

        // Extra URIs under Entities
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/custom-lists", 100);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/multi-level-lists/*", 200);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/custom-lists/*", 100);
        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/map*/locations*/", 300);

        uriMatcher.addURI(EventContentProvider.AUTHORITY, "*/invitations", 24);
    }
    
    public static void notifyForTableDeletion(String tableName, String eventOid, ContentResolver resolver)
    {
        if(tableNameToListNames.containsKey(tableName))
        {
            for (String listName : tableNameToListNames.get(tableName))
            {
                resolver.notifyChange(buildBasicList(eventOid, listName).build(), null);
            }
        }
    }
    /**
     * handleScheduleDates reads user_ident and ignore_state back out of this URI. It applies the
     * user and declined-state filter only when both are non-empty.
     */
    public static Uri buildMyScheduleDatesUri(Event event) {
        Uri.Builder builder = buildListUri(event, "my_schedule_dates");
        builder.appendQueryParameter("user_ident", User.getInstance().getIdent());
        builder.appendQueryParameter("ignore_state", ScheduleItemInvitee.State.DECLINED.value());
        return builder.build();
    }

    /**
     * Deletion is not supported; it always reports zero rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        return 0;
    }
    
    /**
     * Path segment 0 is the event oid and segment 1 is the list name. Only custom-lists, locations
     * and maps get a directory MIME type; anything else, or a path shorter than two segments, gets
     * null.
     */
    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() >= 2)
        {
            Object before = segments.get(1);

            String authority = getAuthority();
            if ("custom-lists".equals(before))
                return "vnd.android.cursor.dir/" + authority + "." + "custom-lists";
            if ("locations".equals(before))
                return "vnd.android.cursor.dir/" + authority + "." + "locations";
            if ("maps".equals(before))
            {
                // Example: /e1/maps/m1/x/locations has five segments with "locations" at index 4,
                // so it reports the locations type instead of maps.
                if (segments.size() >= 5 && "locations".equals(segments.get(4)))
                    return "vnd.android.cursor.dir/" + authority + "." + "locations";
                else
                    return "vnd.android.cursor.dir/" + authority + "." + "maps";
            }
        }
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)  {
        return null;
    }

    /**
     * Does no setup here, because handlers reach the database through the StorageManager singleton
     * at query time.
     */
    @Override
    public boolean onCreate(){
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The first path segment is the oid of the event
        String eventOid = uri.getPathSegments().get(0);
        // Codes 3, 15, 400, 500, 600, 700 and 20–24 have handlers. Every other match, including
        // -1, is logged and answered with null.
        int type = uriMatcher.match(uri);
        switch (type)
        {
            case ACTIVITY_LIST:
                return handleActivity(eventOid, projection, selection, selectionArgs, sortOrder);
            case SCHEDULE_ITEM:
                return handleScheduleItems(eventOid, projection, selection, selectionArgs, sortOrder);
            case TRACKS:
                // Rows are grouped by oid. This cursor gets a notification URI, unlike the
                // activity and schedule-item cursors.
                Cursor tracks = handleTracks(eventOid, "a_v_schedule_activity_tracks", projection, selection, selectionArgs, sortOrder);
                setNotificationUriForCursor(tracks, uri);
                return tracks;
            case SCHEDULE_DATES:
                // Schedule dates ignore the caller's projection, selection and sortOrder. Only
                // selectionArgs is used, as the start and end of the date range.
                return handleScheduleDates("a_v_schedule_activity_tracks_outline", uri, eventOid, selectionArgs);
            case MY_SCHEDULE:
                return handleMySchedule(eventOid, projection, selection, selectionArgs, sortOrder);
            case MY_SCHEDULE_DATES:
                return handleScheduleDates("a_v_my_schedule_activity_tracks_outline", uri, eventOid, selectionArgs);
            case NOTIFICATION_LIST:
                return queryNotifications(uri, eventOid, projection, selection, selectionArgs, sortOrder);
            case SOCIAL_WALL_ITEM_LIST:
                return querySocialWallItems(uri, eventOid, projection, selection, selectionArgs, sortOrder);
            case CONTACT_LIST:
                return queryContacts(uri, eventOid, projection, selection, selectionArgs, sortOrder);
            case COMPASS_ITEM_LIST:
                return queryCompassItems(uri, eventOid, projection, selection, selectionArgs, sortOrder);
            case INVITATION_LIST:
                return queryInvitations(uri, eventOid, projection, selection, selectionArgs, sortOrder);
            default:
                CCLogger.warn(TAG, "query: ", "implementation not defined and will be ignored.  uri=" + uri);
                return null;
        }
    }

    /**
     * This is the shared path for simple table queries. It returns null unless eventOid equals
     * StorageManager.getEventDatabaseOid(), so a URI for any other event yields no cursor.
     */
    private Cursor handleQuery(String eventOid, String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit)
    {
        if(eventOid.equals(StorageManager.getEventDatabaseOid()))
        {
            StorageManager manager = StorageManager.getInstance();
            SQLiteQueryBuilderHolder queryBuilderHolder = manager.getWritableDatabase().getSQLiteQueryBuilder();
            // The builder holder comes from the database object, so the table is set again on
            // every call before querying.
            queryBuilderHolder.setTables(tableName);

            Cursor c = queryBuilderHolder.query(
                    projection, selection, selectionArgs,
                    groupBy, having, sortOrder, limit);
            
            return c;
        }
        return null;
    }

    private Cursor handleActivity(String eventOid, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return handleQuery(eventOid, "activities", projection, selection, selectionArgs,
                null, null, sortOrder, null);
    }

    private Cursor handleTracks(String eventOid, String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Grouping by "oid" makes each oid appear once in the result.
        return  handleQuery(eventOid, tableName, projection, selection, selectionArgs,
                "oid", null, sortOrder, null);
    }

    private Cursor handleScheduleItems(String eventOid, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The IS NULL test is needed because in SQL NULL != 'external' is not true. Without it,
        // items with no appointment_type would be filtered out too.
        if (!ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline"))
        {
            selection = TextUtils.isEmpty(selection) ? "( appointment_type IS NULL OR appointment_type!= ? )" : selection + " AND ( appointment_type IS NULL OR appointment_type!= ? )";
            // The new argument goes last so it binds to the placeholder just appended to the end
            // of selection.
            selectionArgs = withArgument(selectionArgs, "external");
        }

        return  handleQuery(eventOid, "schedule_items", projection, selection, selectionArgs,
                null, null, sortOrder, null);
    }

    /**
     * @return the selection arguments followed by the given one (only it when there are none)
     */
    private static String[] withArgument(String[] selectionArgs, String argument)
    {
        // With no existing arguments the result is just the one argument, matching a selection
        // that had no placeholders.
        if (selectionArgs == null) {
            return new String[] { argument };
        }
        List<String> list = new ArrayList<String>(Arrays.asList(selectionArgs));
        list.add(argument);
        // The list is one longer than selectionArgs, so toArray allocates a new array. Example:
        // ["a"] becomes ["a","external"].
        return list.toArray(selectionArgs);
    }

    private Cursor handleMySchedule(String eventOid, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // This is the same event check handleQuery makes; a non-matching oid returns null before
        // any filter is built.
        if(eventOid.equals(StorageManager.getEventDatabaseOid()))
        {
            if (!ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline"))
            {
                // ifnull turns a NULL appointment_type into '', so items without a type still pass
                // the != 'external' test.
                selection = TextUtils.isEmpty(selection) ? "ifnull(appointment_type, '') != ? " : selection + " AND ifnull(appointment_type, '') != ? ";
                selectionArgs = withArgument(selectionArgs, "external");
            }


            return handleQuery(eventOid, "a_v_my_schedule_activity_tracks", projection, selection, selectionArgs,
                    null, null, sortOrder, null);

        }
        return null;

    }

    /**
     * Returns one row per distinct display_text, which serves as a date header list. It needs
     * exactly two selectionArgs, a start and an end, and both must be non-empty; otherwise it
     * returns null.
     */
    private Cursor handleScheduleDates(String tableName, Uri uri, String eventOid, String[] selectionArgs)
    {


        if(eventOid.equals(StorageManager.getEventDatabaseOid()) && selectionArgs != null && selectionArgs.length == 2)
        {


            // The external-appointment filter applies only to the my-schedule outline view, and
            // only while the feature is off.
            boolean appointmentIntegrationExcludeExternal = tableName.equals("a_v_my_schedule_activity_tracks_outline") &&
                    !ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline");

            String startRange = selectionArgs[0];
            String endRange = selectionArgs[1];
            if (!TextUtils.isEmpty(startRange) && !TextUtils.isEmpty(endRange))
            {
                StorageManager manager = StorageManager.getInstance();
                SQLiteQueryBuilderHolder queryBuilderHolder = manager.getWritableDatabase().getSQLiteQueryBuilder();
                
                Map<String, String> projectionMap = new HashMap<String, String>();
                // Single quotes are doubled because these labels are inlined into SQL string
                // literals.
                String beforeText = ApplicationDelegate.getContext().getResources().getString(R.string.schedule_schedule_before_event).replace("'", "''");
                String afterText = ApplicationDelegate.getContext().getResources().getString(R.string.schedule_schedule_after_event).replace("'", "''");
                
                // start_datetime is compared as text, so the range must use the same format. Items
                // before startRange get the before label, items after endRange get the after
                // label, and the rest get "year month day weekday" digits, so all items on one day
                // share a value.
                projectionMap.put("display_text", 
                        "CASE " +
                        " WHEN start_datetime < '" + startRange.replace("'", "''") + "' THEN '" + beforeText +
                        "' WHEN start_datetime > '" + endRange.replace("'", "''") + "' THEN '" + afterText +
                        "' ELSE strftime('%Y %m %d %w', start_datetime) END AS display_text");
                // MIN(rowid) gives each group a single _id value, the column that Android cursor
                // adapters need.
                projectionMap.put("_id", "MIN(rowid) AS _id");

                // appointment_type is mapped only when the selection below refers to it.
                if (appointmentIntegrationExcludeExternal)
                {
                    projectionMap.put("appointment_type",
                            "appointment_type AS appointment_type");
                }

                queryBuilderHolder.setProjectionMap(projectionMap);
                queryBuilderHolder.setTables(tableName);

                // Before-event dates first, then the event dates, then after-event dates
                String sortOrder = "CASE WHEN display_text = '" + beforeText 
                + "' THEN 0" + " WHEN display_text = '" + afterText + "' THEN 2 ELSE 1 END, display_text asc";

                String selection = null;
                String[] args = null;

                // Filter past items depending on filter parameters
                String userIdent = uri.getQueryParameter("user_ident");
                String declineState = uri.getQueryParameter("ignore_state");
                // Both parameters come from buildMyScheduleDatesUri. userIdent is bound ahead of
                // declineState, which drops items where my_invitation_state equals the declined
                // state.
                if (!TextUtils.isEmpty(userIdent) && !TextUtils.isEmpty(declineState))
                {
                    selection = "(("+ScheduleCriteriaHelper.getUserFilterCriteria()+") AND ifnull(my_invitation_state, '') != ?)";
                    args = new String[] { userIdent, declineState };

                    if (appointmentIntegrationExcludeExternal)
                    {
                        selection += " AND (appointment_type IS NULL OR appointment_type!= ?)";
                        List<String> list = new ArrayList<String>(Arrays.asList(args));
                        list.add("external");
                        // The three-element list exceeds the two-slot selectionArgs, so a new
                        // array is returned and the caller's array is left as it was.
                        args = list.toArray(selectionArgs);
                    }

                }else if (appointmentIntegrationExcludeExternal)
                {
                    // There is no user filter here, so only external appointments are excluded.
                    selection = "appointment_type IS NULL OR appointment_type!= ?";
                    args = new String[] { "external" };

                }
                
                String groupBy = "display_text";
                // A null projection selects every column in the projection map above, then groups
                // rows by display_text.
                Cursor c = queryBuilderHolder.query(null, selection, args, groupBy, null, sortOrder);
                return c;
            }
        }
        return null;
    }

    private Cursor queryNotifications(Uri uri, String eventOid,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // The notification URI is attached afterwards; a null cursor for another event is passed
        // through unchanged.
        Cursor queryRes = handleQuery(eventOid, "notifications", projection, selection, selectionArgs, 
                null, null, sortOrder, null);
        setNotificationUriForCursor(queryRes, uri);
        return queryRes;

    }

    /**
     * Each schedule item is joined to its non-organizer invitees, its organizer invitee, and the
     * organizer's attendee record. The left joins keep items that have none of these, and an item
     * with several non-organizer invitees yields one row per invitee.
     */
    private Cursor queryInvitations(Uri uri, String eventOid, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor queryRes = null;
        if(eventOid.equals(StorageManager.getEventDatabaseOid()))
        {
            StorageManager manager = StorageManager.getInstance();
            SQLiteQueryBuilderHolder queryBuilderHolder = manager.getWritableDatabase().getSQLiteQueryBuilder();
            String table = "schedule_items LEFT OUTER JOIN " +
                    "schedule_item_invitees AS invitee ON invitee.schedule_item_oid = schedule_items.oid" +
                    " AND invitee.is_organizer = 0 LEFT OUTER JOIN " +
                    "schedule_item_invitees AS requester ON requester.schedule_item_oid = schedule_items.oid" +
                    " AND requester.is_organizer = 1" + " LEFT OUTER JOIN " +
                    "attendees AS requester_info ON requester_info.ident" +
                    " = requester.ident";
            queryBuilderHolder.setTables(table);

            // Invitation.getProjection() maps the column names callers ask for onto the aliased
            // joined columns.
            queryBuilderHolder.setProjectionMap(Invitation.getProjection());
            queryRes = queryBuilderHolder.query(projection, selection, selectionArgs, null, null, sortOrder);
        }

        setNotificationUriForCursor(queryRes, uri);
        return queryRes;
    }

    /**
     * Does nothing for a null cursor, such as one returned for a non-open event, or when no
     * ContentResolver is available.
     */
    private void setNotificationUriForCursor(Cursor queryRes, Uri uri) {
        if(queryRes != null){
            ContentResolver result = getContext().getContentResolver();
            if (result != null) {
                queryRes.setNotificationUri(result, uri);
            }
        }
    }

    /**
     * @param uri
     * @param eventOid
     * @param projection
     * @param selection e.g. "group = ? AND user = ? AND item = ? AND created >= ?"
     * @param selectionArgs values for the placeholders in selection
     * @param sortOrder
     * @return
     */
    private Cursor querySocialWallItems(Uri uri, String eventOid,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor queryRes = handleQuery(eventOid, "socialwall_items", projection, selection, selectionArgs, 
                null, null, sortOrder, null);
        setNotificationUriForCursor(queryRes, uri);
        return queryRes;
    }
    
    private Cursor queryContacts(Uri uri, String eventOid,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {


        Cursor queryRes = handleQuery(eventOid, "contacts", projection, selection, selectionArgs, 
                null, null, sortOrder, null);
        setNotificationUriForCursor(queryRes, uri);
        return queryRes;
    }

    private Cursor queryCompassItems(Uri uri, String eventOid,
                                      String[] projection, String selection, String[] selectionArgs,
                                      String sortOrder) {


        Cursor queryRes = handleQuery(eventOid, "compass_items", projection, selection, selectionArgs,
                null, null, sortOrder, null);
        setNotificationUriForCursor(queryRes, uri);
        return queryRes;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        return 0;
    }
    
    private static Uri.Builder getBaseAuthority(String eventOid)
    {
        return new Uri.Builder().scheme("content").authority(getAuthority()).appendPath(eventOid);
    }
    
    public static Uri.Builder buildListUri(Event event, String ending)
    {
        return buildBasicList(event, ending);
    }

    /**
     * A null event becomes a null oid, which buildBasicList turns into an empty builder.
     */
    public static Uri.Builder buildEntityUri(Event event, String ending)
    {
        return buildEntityUri(event!=null ? event.getOid():null,ending);
    }

    public static Uri.Builder buildEntityUri(String eventOid, String ending)
    {
        return buildBasicList(eventOid, ending);
    }

    private static Uri.Builder buildBasicList(Event event, String ending){
        // An empty Uri.Builder has no scheme, authority or path, so a null event gives callers an
        // empty URI instead of an exception.
        return event == null ? new Uri.Builder() : buildBasicList(event.getOid(), ending);
    }

    private static Uri.Builder buildBasicList(String eventOid, String ending){
        // Empty or null oids take the same empty-builder path.
        if (TextUtils.isEmpty(eventOid))
            return new Uri.Builder();
        
        Uri.Builder builder = getBaseAuthority(eventOid);
        builder.appendPath(ending);
        return builder;
    }

    /**
     * This will notify specific uris that are changed plus any other related uris.
     *
     * Right now this checks a list of active tracks types and notifies if group-restrictions changed as well.
     * @param uri
     * @param event
     */
    public static void notifyForUri(Uri uri, Event event, ContentResolver contentResolver)
    {
        // The given URI is always notified first; the steps below may add one related
        // notification.
        contentResolver.notifyChange(uri, null);
        //notifies since /group-restrictions does not exist we need to match against list of activity tracks types so we do the opposite of what
        // we want to do which is notify when anyone of the activity track types changed.
        String matchingUri = null;

        // Only the group-restrictions code sets matchingUri. Any other code leaves it null, null
        // is not in activityTracksTypes, and so no second notification is sent.
        int type = uriMatcher.match(uri);
        switch (type)
        {
            case EventContentProvider.GROUP_RESTRICTION_LIST:
                matchingUri = "group-restrictions";
                break;
        }

        if(Lists.newArrayList(activityTracksTypes).contains(matchingUri))
        {
            // Example: a change to /e1/group-restrictions also notifies /e1/activity-tracks, whose
            // cursors were registered in query's TRACKS branch.
            contentResolver.notifyChange(buildListUri(event, "activity-tracks").build(), null);
        }
    }

    /**
     * The static block, getType and getBaseAuthority all use this one value to build and check
     * URIs.
     */
    private static String getAuthority()
    {
        return "com.pelnenix.appEtm9gEc744.event.provider";
    }
    
}
