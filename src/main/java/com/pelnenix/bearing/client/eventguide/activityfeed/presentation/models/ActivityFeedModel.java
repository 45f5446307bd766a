/*
 * Keeps the activity feed's posts in memory for a list. loadWithMore fetches one page on a
 * thread-pool AsyncTask and saves each post there; back on the main thread, onPostExecute replaces
 * the list for a first page or appends to it for more, then stores the page's next url, which
 * hasMore and the next call read. The outcome reaches the model's delegates through didFinishLoad
 * or didCancelLoad. The task changes the list only in onPostExecute, on the main thread, where
 * getItem and getCount also read it.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The posts of the event's activity feed, newest first. Loading fetches the first page from the server
 * (replacing the posts stored in the event database), or shows the stored posts when the server cannot
 * be reached; loading more fetches the next page. A page is
 * {@code {"items": [...], "next": "<url of the next page>"}}.
 */
public class ActivityFeedModel extends Model<List<FeedItem>>
{
    private static final String TAG = ActivityFeedModel.class.getSimpleName();

    private final List<FeedItem> items = new ArrayList<>();
    /**
     * Url of the page after the last one loaded. It is null or empty when the server sent no
     * "next" or when stored posts were shown, and either way paging ends.
     */
    private String nextPageUrl;

    @Override
    public Object getItem( int index )
    {
        return items.get( index );
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    /**
     * Drops a post from the in-memory list only: its stored row and the next page url are
     * untouched, and every later index moves down by one.
     */
    public void removeItem( int index )
    {
        items.remove( index );
    }

    @Override
    public boolean hasMore()
    {
        return !TextUtils.isEmpty( nextPageUrl );
    }

    @Override
    public void loadWithMore( final boolean more )
    {
        // A call made while a load is running is dropped, and so is a call for more when no next
        // url is known; in both cases no delegate hears anything.
        if ( isLoading() || ( more && !hasMore() ) )
        {
            return;
        }
        didStartLoad();
        // A first load asks the activity feed endpoint, while loading more asks for the url the
        // previous page gave.
        final String url = more ? nextPageUrl : new CompassUriBuilder( CompassUriBuilder.UrlType.V3_ACTIVITY_FEED_POST ).toString();
        new AsyncTask<Void, Void, List<FeedItem>>()
        {
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground returns. It stays null on the offline path, so paging stops
            // after the stored posts are shown.
            private String next;

            @Override
            protected List<FeedItem> doInBackground( Void... params )
            {
                HttpResult result = CompassHttpClient.getInstance().get( url, null, null ).waitForResponse();
                JSONObject json = result instanceof JsonHttpResult ? ( (JsonHttpResult) result ).json : null;
                if ( json == null )
                {
                    CCLogger.warn( TAG, "loadWithMore", "Unable to fetch the activity feed from " + url );
                    // Any result that is not JSON counts as a failure. A first load falls back to
                    // every stored post. A failed next page returns null, so the posts already
                    // shown stay and nextPageUrl keeps its value for another try.
                    return more ? null : visible( FeedItem.getAllUnfilteredFeedItems() );
                }
                if ( !more )
                {
                    // the posts kept for offline use are replaced by the first page
                    StorageManager.getInstance().getDatabaseQueryHelper().createFeedItemTable( "feed_items" );
                }
                List<FeedItem> page = new ArrayList<>();
                JSONArray jsonItems = json.optJSONArray( "items" );
                for ( int i = 0; jsonItems != null && i < jsonItems.length(); i++ )
                {
                    JSONObject jsonItem = jsonItems.optJSONObject( i );
                    if ( jsonItem != null )
                    {
                        FeedItem item = new FeedItem( jsonItem );
                        // Each post is saved as it is read, so the stored copy holds what was
                        // fetched and is what the offline path shows later.
                        item.save();
                        page.add( item );
                    }
                }
                next = json.optString( "next", null );
                return visible( page );
            }

            @Override
            protected void onPostExecute( List<FeedItem> page )
            {
                // Only a failed next page returns null here, and it ends the load as cancelled.
                if ( page == null )
                {
                    didCancelLoad();
                    return;
                }
                if ( !more )
                {
                    items.clear();
                }
                items.addAll( page );
                nextPageUrl = next;
                didFinishLoad();
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    /**
     * @return the items not removed, newest first
     */
    private static List<FeedItem> visible( List<FeedItem> feedItems )
    {
        List<FeedItem> result = new ArrayList<>();
        for ( FeedItem item : feedItems )
        {
            if ( !item.getRemoved() )
            {
                result.add( item );
            }
        }
        Collections.sort( result, new Comparator<FeedItem>()
        {
            @Override
            public int compare( FeedItem a, FeedItem b )
            {
                // Posts without a published date sort last: a null first date against a set second
                // date returns 1, which places a after b. Two set dates compare in reverse, so the
                // later date comes first.
                Date first = a.getPublished();
                Date second = b.getPublished();
                if ( first == null || second == null )
                {
                    return first == null ? ( second == null ? 0 : 1 ) : -1;
                }
                return second.compareTo( first );
            }
        } );
        return result;
    }
}
