package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.database.Cursor;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.json.JSONRequester;
import com.pelnenix.bearing.game.model.json.PlayerJSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Synchronous calls to the event's game server; call them off the main thread.
 */
public class CCGameServiceClient
{
    /** The game's pages (rules …) by id, as last fetched. */
    private static final Map<String, JSONObject> pages = new HashMap<>();

    /**
     * Fetches the current player with its progress from the game server into the game database.
     *
     * @throws CustomFormNotPublishedException when the event's game is switched off
     * @throws IOException                     when the progress cannot be fetched
     */
    public static void getCurrentPlayerProgress( String eventOid ) throws CustomFormNotPublishedException, IOException
    {
        ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
        if ( !isGameEnabled( resolver, eventOid ) )
        {
            throw new CustomFormNotPublishedException( "The game of event " + eventOid + " is not published." );
        }
        Player player = Player.loadCurrentPlayer( resolver, eventOid );
        if ( player == null || player.isLocal() )
        {
            // a player only known to this device has no progress on the server
            return;
        }
        Map<String, String> headers = new HashMap<>( PlayerJSON.HEADERS );
        headers.put( "Access-Token", player.getAccessToken() );
        try
        {
            if ( !new PlayerJSON( headers, eventOid, player.getUUID() ).save( resolver ) )
            {
                throw new IOException( "The game server sent no player for event " + eventOid );
            }
        }
        catch ( IllegalArgumentException e )
        {
            throw new IOException( "The game server did not answer for event " + eventOid, e );
        }
    }

    /**
     * Fetches the game's pages visible to the player (such as its rules) from the game server.
     *
     * @throws IOException when the pages cannot be fetched
     */
    public static void getVisibleContent() throws IOException
    {
        JSONObject json = new JSONRequester( PlayerJSON.HEADERS )
        {
            @Override
            public String getUrl()
            {
                return new CompassUriBuilder( CompassUriBuilder.UrlType.V3_GAME ).appendPath( "pages" ).toString();
            }
        }.requestJson();
        JSONArray pageArray = json != null ? json.optJSONArray( "pages" ) : null;
        if ( pageArray == null )
        {
            throw new IOException( "The game server sent no pages for event " + Event.getSelectedEventOid() );
        }
        synchronized ( pages )
        {
            pages.clear();
            for ( int i = 0; i < pageArray.length(); i++ )
            {
                JSONObject page = pageArray.optJSONObject( i );
                if ( page != null )
                {
                    pages.put( page.optString( "id" ), page );
                }
            }
        }
    }

    /**
     * @return the page with the given id ({@code title} and HTML {@code content}) as last fetched, or null
     */
    public static JSONObject getPage( String pageId )
    {
        synchronized ( pages )
        {
            return pages.get( pageId );
        }
    }

    private static boolean isGameEnabled( ContentResolver resolver, String eventOid )
    {
        Cursor cursor = resolver.query( GameContentProvider.getUri( "game_info" ), new String[]{ "enabled" },
                "event_oid = ?", new String[]{ eventOid }, null );
        try
        {
            // without game settings yet, the server decides
            return cursor == null || !cursor.moveToFirst() || cursor.isNull( 0 ) || cursor.getInt( 0 ) != 0;
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
    }
}
