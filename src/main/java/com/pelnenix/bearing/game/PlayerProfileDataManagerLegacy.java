package com.pelnenix.bearing.game;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Player;

/**
 * Loads the data of the player's profile of an event (the current player, from the game database or the
 * game server); call it off the main thread. One instance per event.
 */
public class PlayerProfileDataManagerLegacy
{
    private static PlayerProfileDataManagerLegacy instance;

    private final String eventOid;

    private PlayerProfileDataManagerLegacy( String eventOid )
    {
        this.eventOid = eventOid;
    }

    /**
     * @return the manager of the event's player profile, with the current player loaded
     */
    public static synchronized PlayerProfileDataManagerLegacy getInstance( String eventOid )
    {
        if ( instance == null || instance.eventOid == null || !instance.eventOid.equals( eventOid ) )
        {
            instance = new PlayerProfileDataManagerLegacy( eventOid );
        }
        instance.load();
        return instance;
    }

    private void load()
    {
        if ( eventOid != null )
        {
            Player.loadCurrentPlayer( ApplicationDelegate.getContext().getContentResolver(), eventOid );
        }
    }
}
