/*
 * The two static entry points queue the same job, differing only in the load-more extra.
 * onHandleWork picks the first-page url or the stored next-page url, and fetchPage downloads that
 * page, writes its rows and saves the following url. Listeners then learn of the change through a
 * content-change notification and a local broadcast. JobIntentService runs queued work items one
 * at a time on a background thread, so a refresh and a load-more never interleave their database
 * writes.
 */
package com.pelnenix.bearing.client.socialsharing.services;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SocialWallItem;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the posts of the event's social wall (its social connections feed) into the event database,
 * a page at a time: {@link #refreshSocialWall} replaces the stored posts with the first page,
 * {@link #loadMoreSocialWall} adds the next one. The url of the next page is kept in the event setting
 * {@code socialWallItemsNextPageUrl} (empty when there is none); "com.pelnenix.socialwall.refreshed" is
 * broadcast when a fetch ends.
 */
public class FetchSocialWallDataIntentService extends JobIntentService
{
    private static final String TAG = FetchSocialWallDataIntentService.class.getSimpleName();
    private static final String EXTRA_LOAD_MORE = "load_more";
    /**
     * An empty value here means there is no further page, and that stops loadMore.
     */
    private static final String NEXT_PAGE_SETTING = "socialWallItemsNextPageUrl";

    public static void refreshSocialWall( Context context )
    {
        enqueue( context, false );
    }

    public static void loadMoreSocialWall( Context context )
    {
        enqueue( context, true );
    }

    private static void enqueue( Context context, boolean loadMore )
    {
        // With a null context nothing is queued and no broadcast is sent.
        if ( context == null )
        {
            return;
        }
        Intent work = new Intent( context, FetchSocialWallDataIntentService.class );
        work.putExtra( EXTRA_LOAD_MORE, loadMore );
        // Both kinds of request share one job id, as JobIntentService needs a stable id for each
        // service.
        enqueueWork( context, FetchSocialWallDataIntentService.class, R.id.social_wall_service_job, work );
    }

    @Override
    protected void onHandleWork( @NonNull Intent intent )
    {
        boolean loadMore = intent.getBooleanExtra( EXTRA_LOAD_MORE, false );
        String eventOid = Event.getSelectedEventOid();
        try
        {
            if ( eventOid != null )
            {
                // For example, after the last page has stored "", a load-more finds an empty url,
                // fetches nothing and only broadcasts.
                String url = loadMore ? EventSetting.settingValueForName( NEXT_PAGE_SETTING )
                        : new CompassUriBuilder( CompassUriBuilder.UrlType.V3_SOCIAL_FEED ).toString();
                if ( !TextUtils.isEmpty( url ) )
                {
                    // Only a refresh replaces the stored posts; a load-more appends to them.
                    fetchPage( eventOid, url, !loadMore );
                }
            }
        }
        finally
        {
            // In finally, so the broadcast follows every handled work item, whether no event is
            // selected, no url exists, or the fetch throws.
            LocalBroadcastManager.getInstance( this ).sendBroadcast( new Intent( "com.pelnenix.socialwall.refreshed" ) );
        }
    }

    /**
     * Fetches a page ({@code {"items": [...], "next": "<url of the next page>"}}) and stores its posts.
     */
    private void fetchPage( String eventOid, String url, boolean replace )
    {
        HttpResult result = CompassHttpClient.getInstance().get( url, null, null ).waitForResponse();
        // Anything other than a JSON result ends the fetch with a warning and leaves the stored
        // posts and next-page url unchanged.
        JSONObject json = result instanceof JsonHttpResult ? ( (JsonHttpResult) result ).json : null;
        if ( json == null )
        {
            CCLogger.warn( TAG, "fetchPage", "Unable to fetch the social wall from " + url );
            return;
        }
        JSONArray items = json.optJSONArray( "items" );
        DatabaseQueryHelper queryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        if ( replace )
        {
            // The delete runs only after a JSON page has arrived, so a failed refresh keeps the
            // old posts.
            queryHelper.deleteAll( DBContext.DBContextType.EVENT, "socialwall_items" );
        }
        // A missing "items" array counts as empty, which on a refresh leaves the table empty;
        // entries that are not objects are skipped.
        for ( int i = 0; items != null && i < items.length(); i++ )
        {
            JSONObject item = items.optJSONObject( i );
            if ( item != null )
            {
                // A row that clashes with an existing one on a unique constraint replaces it
                // instead of failing the insert.
                queryHelper.insertWithOnConflict( DBContext.DBContextType.EVENT, "socialwall_items", null,
                        new SocialWallItem( item ).getContentValues(), SQLiteDatabase.CONFLICT_REPLACE );
            }
        }
        // A page without "next" stores "", which ends paging.
        EventSetting.saveSettingValueForName( json.optString( "next", "" ), NEXT_PAGE_SETTING );
        // Tells observers of this event's social wall uri to reload its rows.
        getContentResolver().notifyChange( EventContentProvider.buildEntityUri( eventOid, "socialwall_items" ).build(), null );
    }
}
