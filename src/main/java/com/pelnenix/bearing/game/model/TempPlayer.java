/*
 * Creates a local player record for an event, not yet sent to the server, with a random UUID and
 * default standing. The constructor hands these values to Player, and save inserts Player's stored
 * values into the player table, then saves starting progress.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.pelnenix.bearing.game.content.GameContentProvider;

import java.util.UUID;

public class TempPlayer extends Player
{
	public TempPlayer(String eventOid)
	{
		super(getValues(eventOid));
	}
	
	/**
	 * Sets every temporary player to rank -1 and score 0, visible, not opted out and marked local;
	 * the random UUID is stored encrypted under the uuid key.
	 */
	private static ContentValues getValues(String eventOid)
	{
		SecurePlayer sc = new SecurePlayer();

        String uuid = UUID.randomUUID().toString();

        ContentValues values = new ContentValues(8);
		values.put("event_oid", eventOid);
		values.put("uuid", sc.encrypt("uuid", uuid));
		values.putNull("anonymous_access_token");
		values.put("rank", -1); // rank
		values.put("score", 0);
		values.put("player_visible", true);
		values.put("game_opt_out", false);
		values.put("is_local", true);

		return values;
	}

    /**
     * Returns true only when the insert gives a URI other than Uri.EMPTY and the progress save
     * also succeeds; a null resolver throws IllegalArgumentException.
     */
    public boolean save(ContentResolver resolver)
    {
        boolean success = false;
        if (resolver == null)
            throw new IllegalArgumentException();

        Uri uri = resolver.insert(GameContentProvider.getUri("player"), values.getValues());
        if (uri != Uri.EMPTY)
        {
            if (new PlayerProgress().save(resolver, this))    // initialize progress
                success = true;
        }

        return success;
    }
}
