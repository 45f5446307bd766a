package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.game.content.GameContentProvider;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something the player did that counts towards the game's achievements. Its JSON form
 * ({@code uuid}, {@code trigger_name}, {@code triggered_at}) is what the game server receives.
 */
public class PlayerAction extends JSONObject
{
    /**
     * The actions of the app that the game's rules can count.
     */
    public enum TriggerName implements Parcelable
    {
        SIGNUP_LOGIN,
        VIEW_SCHEDULE,
        ADD_SESSION,
        VIEW_SESSION_DETAIL,
        VIEW_SPEAKER_DETAIL,
        VIEW_SPONSOR_DETAIL,
        VIEW_ORG_DETAIL,
        VIEW_ATTENDEE_PROFILE,
        SEND_MESSAGE,
        SOCIAL_SHARE,
        VIEW_ACTIVITY_FEED,
        ACTIVITY_FEED_POST_PHOTO;

        public static final Creator<TriggerName> CREATOR = new Creator<TriggerName>()
        {
            @Override
            public TriggerName createFromParcel( Parcel in )
            {
                return valueOf( in.readString() );
            }

            @Override
            public TriggerName[] newArray( int size )
            {
                return new TriggerName[size];
            }
        };

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel( Parcel dest, int flags )
        {
            dest.writeString( name() );
        }
    }

    private String eventOid;
    private String playerUUID;

    /**
     * A new action of the given player, from its JSON form; it gets a uuid if it has none.
     *
     * @throws IllegalArgumentException when the action's trigger is unknown
     */
    public PlayerAction( String json, String eventOid, String playerUUID ) throws JSONException
    {
        super( json );
        this.eventOid = eventOid;
        this.playerUUID = playerUUID;
        TriggerName.valueOf( getString( "trigger_name" ) );
        if ( !has( "uuid" ) )
        {
            put( "uuid", UUID.randomUUID().toString() );
        }
    }

    /**
     * An action stored in the game database, waiting to be sent.
     */
    public PlayerAction( ContentValues values ) throws JSONException
    {
        put( "uuid", values.getAsString( "uuid" ) );
        put( "trigger_name", values.getAsString( "trigger_name" ) );
        put( "triggered_at", values.getAsString( "triggered_at" ) );
        eventOid = values.getAsString( "event_oid" );
        playerUUID = values.getAsString( "player_uuid" );
    }

    public String getEventOid()
    {
        return eventOid;
    }

    public String getPlayerUUID()
    {
        return playerUUID;
    }

    /**
     * Stores the action in the game database until it is sent to the game server.
     *
     * @return true when the action was stored
     */
    public boolean save( ContentResolver resolver ) throws JSONException
    {
        ContentValues values = new ContentValues( 5 );
        values.put( "event_oid", eventOid );
        values.put( "player_uuid", playerUUID );
        values.put( "uuid", getString( "uuid" ) );
        values.put( "trigger_name", getString( "trigger_name" ) );
        values.put( "triggered_at", getString( "triggered_at" ) );
        Uri uri = resolver.insert( GameContentProvider.getUri( "player_actions" ), values );
        return uri != null && !Uri.EMPTY.equals( uri );
    }
}
