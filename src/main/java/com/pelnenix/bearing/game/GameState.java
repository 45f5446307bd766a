package com.pelnenix.bearing.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Event;

/**
 * The game's state as seen by a page: whether the event has a game, and whether the page still has to
 * record its player action (only once per page, not again after the page is recreated).
 */
public class GameState implements Parcelable
{
    private boolean registerPlayerAction = true;

    public GameState()
    {
    }

    private GameState( Parcel in )
    {
        registerPlayerAction = in.readByte() != 0;
    }

    /**
     * @return true when the app has the game and the selected event has one
     */
    public boolean isGameEnabled()
    {
        return ApplicationSettings.isFeatureEnabled( "game" ) && Event.getSelectedEventOid() != null
                && Event.isFeatureEnabled( Event.Feature.GAME );
    }

    public boolean shouldRegisterPlayerAction()
    {
        return registerPlayerAction;
    }

    public void setRegisterPlayerAction( boolean registerPlayerAction )
    {
        this.registerPlayerAction = registerPlayerAction;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeByte( (byte) ( registerPlayerAction ? 1 : 0 ) );
    }

    public static final Parcelable.Creator<GameState> CREATOR = new Parcelable.Creator<GameState>()
    {
        @Override
        public GameState createFromParcel( Parcel in )
        {
            return new GameState( in );
        }

        @Override
        public GameState[] newArray( int size )
        {
            return new GameState[size];
        }
    };
}
