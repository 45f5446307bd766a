package com.pelnenix.bearing.client.eventguide.controller.attendeelist.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.HiddenAttendeeListItem;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.contentprovider.AttendeeContentProvider;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Positional paging source over the attendee content provider. When hidden attendees exist and at
 * least one row is listed, totalCount counts one extra slot at the end for HiddenAttendeeListItem.
 */
public class AttendeeListDataSource extends PositionalDataSource<AttendeeListItem> {

    private static final String TAG = AttendeeListDataSource.class.getSimpleName();

    /**
     * A list of possible loadingState:
     * 1. "the attendee sync is still happening"
     *    the attendee sync has not finished storing attendee data in the db yet.
     * 2. "cannot load the list without a search term"
     * 3. "cannot load the list if not an authenticated user"
     *    cannot load the list if a user has not signed in and attendee directory privacy is enabled
     * 4. "success"
     * 5. "search result exceed the search limit"
     *    too many attendees match the search query
     */
    private String loadingState = null;

    /**
     * Total number of items the list can show
     */
    private int totalCount;

    /**
     * Used to determine if I should append a "Continue Searching" button
     */
    private boolean hasHiddenAttendees = true;

    /**
     * Determines the orderBy for the ContentProvider
     */
    private final Attendee.AttendeeSortOrder sortOrder;

    /**
     * Maintains the searchTerms the user has provided through the search
     */
    private final AttendeeListSearchByCriteria searchByCriteria;

    /**
     * Order in which the attendee names are displayed
     */
    private Attendee.AttendeeDisplayOrder displayOrder;

    /**
     * Only show attendees that are visible on the attendee list.
     */
    private static final String attendeeVisibleCriteria = String.format(
        "%1$s = '1' OR %1$s = 't' OR %1$s = 'true'",
        "visible_on_attendee_list"
    );

    public AttendeeListDataSource(Attendee.AttendeeSortOrder sortOrder,
        AttendeeListSearchByCriteria searchByCriteria) {
        super();
        this.searchByCriteria = searchByCriteria;
        this.sortOrder = sortOrder;
    }

    /**
     * Returns an empty list when the cursor is null or has no rows.
     */
    private List<AttendeeListItem> loadRangeInternal(int startPosition, int loadSize) {
        List<AttendeeListItem> attendees = new ArrayList<>();
        String[] selectionColumns = Attendee.COLUMNS;

        ContentResolver contentResolver = ApplicationDelegate.getContext().getContentResolver();
        String orderBy = orderBy(this.sortOrder);
        // The page window is passed as query parameters while the where clause matches
        // computeTotalCount's search query, so that count and the rows describe the same set.
        Uri uri = AttendeeContentProvider.getUri("attendees").buildUpon()
                .appendQueryParameter("offset", String.valueOf(startPosition))
                .appendQueryParameter("limit", String.valueOf(loadSize))
                .build();
        Cursor cursor = contentResolver.query(uri,
                AttendeeContentProvider.getProjection(selectionColumns),
                searchByCriteria.getLikeWhereClause(), searchByCriteria.getLikeWhereValues(),
                orderBy);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                            AttendeeListItem.Builder attendee = new AttendeeListItem.Builder();
                            attendee.oid(getCursorString(cursor, "oid"));
                            attendee.ident(getCursorString(cursor, "ident"));
                            attendee.firstName(getCursorString(cursor, "first_name"));
                            attendee.lastName(getCursorString(cursor, "last_name"));
                            attendee.nameDisplayOrder(displayOrder);
                            attendee.suffix(getCursorString(cursor, "suffix"));
                            attendee.jobTitle(getCursorString(cursor, "job_title"));
                            attendee.organization(getCursorString(cursor, "organization_name"));
                            attendee.avatarUrl(getCursorString(cursor, "avatar_url"));
                            attendee.sectionHeader(generateSectionHeader(attendee.getOrderedDisplayName(),getCursorString(
                                cursor, "state"),getCursorString(
                                cursor, "organization_name")));
                            attendees.add(attendee.build());
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return attendees;

    }

    private String getCursorString(final Cursor cursor, final String fieldName) {
        int index = cursor.getColumnIndex(fieldName);
        // A column missing from the projection yields null instead of an exception.
        if (index == -1) {
            return null;
        }
        return cursor.getString(index);
    }
    private String generateSectionHeader(String name,String state, String company) {
        String result = "";
        switch(this.sortOrder) {
            case FNAME:
            case LNAME:
                if(!TextUtils.isEmpty(name)) {
                    // Locale.US keeps the letter header independent of the device locale.
                    result = name.substring(0,1).toUpperCase(Locale.US);
                }
                break;
            case COMPANY:
                if(!TextUtils.isEmpty(company)) {
                    result = company;
                }
                break;
            case STATE:
                if(!TextUtils.isEmpty(state)) {
                    result = state;
                }
                break;
            default:
                break;
        }

        // Sort orders not handled above give an empty header.
        return result.trim();
    }

    private static String orderBy(Attendee.AttendeeSortOrder sortOrder) {

        StringBuilder sb = new StringBuilder();

        sb.append(AttendeeListDataSource.getCustomOrder());

        String primary = sortOrder.getPrimarySort();

        if (TextUtils.isEmpty(primary)) {
            // without a primary sort, order by the sort index
            sb.append(String.format(", %s COLLATE NOCASE ASC", "sort_index")).toString();
            return sb.toString();
        }
        String secondary = sortOrder.getSecondarySort();
        String tertiary = sortOrder.getTertiarySort();

        // An empty or NULL primary value becomes 'zzzzz', so under NOCASE those rows sort after
        // nearly every real value within their bucket.
        sb.append(String.format(", IFNULL(NULLIF(a.%s, ''), 'zzzzz') COLLATE NOCASE ASC",
            primary));
        if (!TextUtils.isEmpty(secondary)) {
            sb.append(String.format(", a.%s COLLATE NOCASE ASC", secondary));
        }

        if (!TextUtils.isEmpty(tertiary)) {
            sb.append(String.format(", a.%s COLLATE NOCASE ASC", tertiary));
        }

        return sb.toString();
    }

    private static String getCustomOrder() {
        // Buckets rows by the first character of sort_index: anything outside the listed letters
        // and marks sorts first (1), other non-empty values second (2), and empty or NULL values
        // last (3), because NULL fails both WHEN tests and falls to ELSE.
        return String.format(
            "CASE " +
                   "  WHEN lower(substr(%1$s,1,1)) NOT IN      " +
                              "('','a','b','c','d','e','f','g','h','i'," +
                              "'j','k','l','m','n','o','p','q','r','s','t'," +
                              "'u','v','w','x','y','z','\u200e') THEN 1 " +
                   "  WHEN %1$s<>'' THEN 2 " +
                   "  ELSE 3 END",
            "sort_index");
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params,
        @NonNull LoadInitialCallback<AttendeeListItem> callback) {
        // This must run before computeTotalCount, which reads the flag. It may also block on a
        // network request.
        hasHiddenAttendees = hasHiddenAttendees();
        String mode = EventSetting.settingValueForName("attendee_list_display_mode");
        boolean isSearchOnly = "search_only".equals(mode);
        // Starts as "success"; the branches below overwrite it.
        loadingState = "success";
        // if the event has enabled the client setting, you must be authenticated to load the list.
        // if the event does not show the list by default, you must do a search first.
        if (ApplicationSettings.isFeatureEnabled("attendee_directory_privacy_client")
            && !AuthenticationHelper.isAuthenticated()) {
            loadingState = "cannot load the list if not an authenticated user";
            totalCount = 0;
        } else if (isSearchOnly && !searchByCriteria.isSearching()) {
            loadingState = "cannot load the list without a search term";
            totalCount = 0;
        } else {
            totalCount = computeTotalCount();
            // Searches are capped at 500 rows. The count from computeTotalCount already holds the
            // hidden slot, so it is replaced and the slot is re-added: 820 matches with hidden
            // attendees gives 821, then 500, then 501.
            if (searchByCriteria.isSearching() && totalCount > 500) {
                loadingState = "search result exceed the search limit";
                totalCount = 500;
                totalCount = (hasHiddenAttendees) ? totalCount + 1 : totalCount;
            }
        }

        // Each item built in loadRangeInternal takes this value, and loadRange reuses it, so it
        // must be set before the first load.
        displayOrder = Attendee.AttendeeDisplayOrder.get();

        int position = computeInitialLoadPosition(params, totalCount);
        int loadSize = computeInitialLoadSize(params, position, totalCount);
        List<AttendeeListItem> data = loadRangeInternal(position, loadSize);
        // Only a "success" state is replaced, so the privacy and search-only messages win. The
        // rows already loaded are still delivered.
        if ("success".equals(loadingState) && AttendeeSync.hasRemainingAttendeesToSync()) {
            loadingState = "the attendee sync is still happening";
        }

        try {
            // only attach the hidden attendees item when there's at least one
            // attendee shown in the list and the end of the list has been reached
            boolean hasReachedEnd = ((totalCount) ==
                position + loadSize);
            if (data.size() > 0 && totalCount > 0 && hasReachedEnd && hasHiddenAttendees) {
                data.add(HiddenAttendeeListItem.instance);
            }
            callback.onResult(data, position, totalCount);
        } catch (IllegalArgumentException ex) {
            // the paging library rejected the result; report only the rows actually loaded
            int loadedPosition = data.isEmpty() ? 0 : position;
            // The field is overwritten as well, so later loadRange end checks use the reduced
            // count. For example, 15 rows at position 20 give a total of 35.
            totalCount = loadedPosition + data.size();
            callback.onResult(data, loadedPosition, totalCount);
        }
    }

    public String getLoadingStateMessage() {
        return loadingState;
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params,
        @NonNull LoadRangeCallback<AttendeeListItem> callback) {

        // at the end of the list, append the hidden attendees item
        List<AttendeeListItem> data = loadRangeInternal(params.startPosition, params.loadSize);
        boolean hasReachedEnd = ((totalCount) ==
            params.startPosition + params.loadSize);
        if (data.size() > 0 && totalCount > 0 && hasReachedEnd && hasHiddenAttendees) {
            data.add(HiddenAttendeeListItem.instance);
        }

        callback.onResult(data);
    }

    private int computeTotalCount() {
        // If the user has searched any text, query the database
        // to determine the number of matching records
        if (searchByCriteria.isSearching()) {
            int rowCount = 0;
            Uri uri = AttendeeContentProvider.getUri("attendees").buildUpon().build();
            ContentResolver cr = ApplicationDelegate.getContext().getContentResolver();

            Cursor cursor = null;
            try {
                cursor = cr.query(uri,
                        new String[]{"count(*) AS " + "rowCount"},
                        searchByCriteria.getLikeWhereClause(), searchByCriteria.getLikeWhereValues(),
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    // rowCount stays 0 when the query throws DatabaseException or returns no row.
                    rowCount = cursor.getInt(cursor.getColumnIndex("rowCount"));
                }
            } catch (DatabaseException e) {
                CCLogger.error(TAG, "computeTotalCount", "get total count of the search result failed",
                    e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // If there are hidden attendees, reserve one more item for them
            if (rowCount > 0 && hasHiddenAttendees) {
                rowCount += 1;
            }
            return rowCount;
        } else {

            long count = SyncObject.getCount(Attendee.class,
                attendeeVisibleCriteria);
            long totalCount = count;

            // If there are hidden attendees, reserve one more item for them
            if (totalCount > 0 && hasHiddenAttendees) {
                totalCount += 1;
            }

            return (int) totalCount;
        }
    }

    /**
     * Asks the server whether the event has attendees hidden from the list.
     *
     * @return true - There are more attendees that the user would not immediately see
     *         false - All attendees are being shown
     */
    protected boolean checkEventHasHiddenAttendees() {
        CompassUriBuilder builder = new CompassUriBuilder(
                CompassUriBuilder.UrlType.V3_HAS_HIDDEN_ATTENDEES_URL);

        CompassHttpClient client = CompassHttpClient.getInstance();
        HttpResult httpResult = client.get(builder.toString(), null, null)
                                      .waitForResponse();
        if (httpResult instanceof JsonHttpResult) {
            JsonHttpResult jsonResult = (JsonHttpResult) httpResult;
            if (jsonResult.json != null) {
                // A missing key, a non-JSON reply or a null body all fall back to true.
                return jsonResult.json.optBoolean("has_hidden", true);
            }
        }

        // Assume this event has hidden attendees
        return true;
    }

    private boolean hasHiddenAttendees() {
        Event event = Event.getSelectedEvent();
        // Events that are not invite-only count as having hidden attendees without any request.
        // Only an invite-only event, or no selected event, asks the server.
        return (event != null && !event.isInviteOnly()) || checkEventHasHiddenAttendees();
    }

}
