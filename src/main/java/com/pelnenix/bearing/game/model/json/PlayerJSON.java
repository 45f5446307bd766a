/*
 * Builds request bodies for a game server's players endpoint, hands them to the inherited
 * requestJson, and keeps the returned JSON in json so save can write it into the local content
 * provider. Constructors choose the body: empty, a create body from a Player, a visibility and
 * opt-out update sent with method code 2, or caller-supplied JSON. getUrl adds the player UUID as
 * a path segment only when one is set. save replaces the stored player row for the event, then its
 * progress rows when the reply carries them.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerProgress;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerJSON extends JSONRequester
{
	private static final String TAG = PlayerJSON.class.getSimpleName();
	
	/**
	 * Shared static map used by the constructors that take no headers; it holds only the no-cache
	 * directive.
	 */
	public static final Map<String, String> HEADERS = new HashMap<String, String>();

	static
	{
		HEADERS.put("Cache-Control", "no-cache");
	}

	private String eventOid;
	private String playerUUID;

    private JSONObject json;

    /**
     * Wraps an existing reply without calling requestJson, so eventOid and playerUUID stay null.
     */
    public PlayerJSON(JSONObject jsonObject)
    {
        json = jsonObject;
    }

    public PlayerJSON(Map<String, String> headers, String eventOid, String playerUUID)
    {
        super(headers);
        this.eventOid = eventOid;
        this.playerUUID = playerUUID;
        // The request runs inside the constructor; json may come back null, which hasResponse
        // reports.
        this.json = requestJson();
    }

	/**
	 * playerUUID stays null here, so getUrl gives the bare players path.
	 */
	public PlayerJSON(Map<String, String> headers, String eventOid, JSONObject json)
	{
        super(headers);
        this.eventOid = eventOid;
        this.json = requestJson(json);
	}

    //Create a player with an empty request body
    public PlayerJSON(String eventOid)
    {
        super(HEADERS);
        this.eventOid = eventOid;
        this.json = requestJson(new JSONObject());
    }


    public PlayerJSON(Map<String, String> headers, String eventName, String playerUuid, boolean playerVisible, boolean gameOptedOut) throws JSONException
    {
        super(headers);
        this.eventOid = eventName;
        playerUUID = playerUuid;
        // 2 = PUT request method
        this.json = requestJson(buildUpdateRequest(playerVisible, gameOptedOut), Integer.valueOf(2));
    }

    /**
     * Example: visible true and opted out false give
     * {"player":{"player_visible":true,"game_opt_out":false}}.
     */
    JSONObject buildUpdateRequest(boolean playerVisible, boolean optedOut) throws JSONException
    {
        JSONObject parentObj = new JSONObject();
        JSONObject playerObj = new JSONObject();
		playerObj.put("player_visible", playerVisible);
		playerObj.put("game_opt_out", optedOut);

        parentObj.put("player", playerObj);
        return parentObj;
    }

    // Create a player on the server from the given player
    public PlayerJSON(Player player) throws JSONException
    {
        super(HEADERS);
        // playerUUID is not set, so the create goes to the collection URL and the UUID travels
        // only in the body.
        this.eventOid = player.getEventOid();
        this.json = requestJson(buildCreateRequest(player));
    }

    JSONObject buildCreateRequest(Player player) throws JSONException
    {
        JSONObject parentObj = new JSONObject();
        JSONObject playerObj = new JSONObject();
		playerObj.put("uuid", player.getUUID());
		playerObj.put("game_opt_out", player.isOptedOut());
		playerObj.put("player_visible", player.isVisible());

        parentObj.put("player", playerObj);
        return parentObj;
    }

    public boolean hasResponse()
    {
        return json != null;
    }

    @Override
    public String getUrl()
    {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_GAME);
        builder.appendPath("players");
        // With UUID "abc" the path ends in players/abc; a null or empty UUID adds nothing.
        if (!TextUtils.isEmpty(playerUUID))
            builder.appendPath(playerUUID);
        return builder.toString();
    }

	public boolean save(ContentResolver resolver)
	{
        // A missing reply or resolver throws rather than returning false.
        if (json == null || resolver == null)
            throw new IllegalArgumentException();

		boolean success = false;
		JSONObject playerJSON = null;
		try
		{
			if (!json.has("player"))
			{
				// A reply without a "player" object returns false and touches no rows.
				return success;
			}

			playerJSON = json.getJSONObject("player");
			String eventOid = playerJSON.getString("event_oid");

            ContentValues values = Player.parse(playerJSON);
			// Delete then insert keeps a single player row per event; a missing event_oid throws
			// before any delete.
			resolver.delete(GameContentProvider.getUri("player"), "event_oid = ?", new String[] {eventOid});
			resolver.insert(GameContentProvider.getUri("player"), values);

			Object uuidObj = playerJSON.opt("uuid");
			// Success rests only on a non-empty uuid, checked after the row is already stored, so
			// a row without one is kept but save returns false and progress is skipped.
			success = !StringUtility.isNullOrEmpty(uuidObj);

            if (success && playerJSON.has("progress"))
            {
				try
				{
					JSONArray progressArr = playerJSON.getJSONArray("progress");
						// Old progress rows go before parsing, so a bad entry leaves the event
						// with no progress rows while save still returns true.
						resolver.delete(GameContentProvider.getUri("player_progress"), "event_oid = ?", new String[] {eventOid});

						int actionCount = progressArr.length();
						ContentValues[] progresses = new ContentValues[actionCount];
						for (int actionCounter = 0; actionCounter < actionCount; actionCounter++)
						{
							JSONObject playerProgress = progressArr.getJSONObject(actionCounter);

							progresses[actionCounter] = PlayerProgress.parse(eventOid, uuidObj.toString(), playerProgress);
						}
						resolver.bulkInsert(GameContentProvider.getUri("player_progress"), progresses);
				}
				catch(SQLiteException se)
				{
					CCLogger.error(TAG, "save", "There was an error saving the player progress.", se);
				}
				catch(JSONException je)
				{
					CCLogger.warn(TAG, "save", "Unable to save player progress - " + je.getMessage());
				}
			}
		}
		catch(JSONException e)
		{
			// Reached before success is set, so save returns false.
			CCLogger.warn(TAG, "save", "Unable to save the player progress." + e.getMessage() );
		}
		
		return success;
	}
}
