/*
 * Fetches the selected event's leaderboard from the game server each time the page starts. It
 * shows the players in a vertical list, with the current player's entry when the answer has one.
 * The request runs on AsyncTask's thread pool, and the answer is applied on the main thread only
 * while the fragment is still added.
 */
package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;
import com.pelnenix.bearing.game.model.json.JSONRequester;
import com.pelnenix.bearing.game.model.json.PlayerJSON;
import com.pelnenix.bearing.game.widget.LeaderboardAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's leaderboard: the top players and the current player's rank, fetched from the game server.
 */
public class LeaderboardFragment extends BaseGameFragment
{
    private RecyclerView list;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The list is built in code and stays empty until an answer with players arrives.
        list = new RecyclerView( inflater.getContext() );
        list.setLayoutManager( new LinearLayoutManager( inflater.getContext() ) );
        return list;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The event id is read on the main thread before the task starts, so a later change of the
        // selected event does not alter this request.
        String eventOid = Event.getSelectedEventOid();
        new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground( Void... voids )
            {
                return new LeaderboardRequester( eventOid ).requestJson();
            }

            @Override
            protected void onPostExecute( JSONObject json )
            {
                JSONArray players = json != null ? json.optJSONArray( "players" ) : null;
                // Without an answer or a players array, the list keeps whatever adapter it had.
                // isAdded keeps the answer off a fragment that has left its host.
                if ( players != null && isAdded() )
                {
                    JSONObject me = json.optJSONObject( "me" );
                    list.setAdapter( new LeaderboardAdapter( LeaderboardPlayer.loadForLeaderboard( players ),
                            me != null ? Me.loadForLeaderboard( me ) : null ) );
                }
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    @Override
    String getTitle()
    {
        // Uses the application context because GameFragment asks for titles before the pages are
        // attached.
        return ApplicationDelegate.getContext().getString( R.string.game_leaderboard_title );
    }

    /** The leaderboard of the event's game, asked for with the current player's token. */
    private static class LeaderboardRequester extends JSONRequester
    {
        LeaderboardRequester( String eventOid )
        {
            super( headers( eventOid ) );
        }

        /**
         * Static because the headers must exist for the super call. It copies PlayerJSON.HEADERS,
         * so what setAccessTokenHeader puts in goes into the copy, not the shared map.
         */
        private static Map<String, String> headers( String eventOid )
        {
            Map<String, String> headers = new HashMap<>( PlayerJSON.HEADERS );
            ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
            setAccessTokenHeader( resolver, eventOid, headers );
            return headers;
        }

        @Override
        public String getUrl()
        {
            return new CompassUriBuilder( CompassUriBuilder.UrlType.V3_GAME ).appendPath( "leaderboard" ).toString();
        }
    }
}
