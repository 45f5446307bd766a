/*
 * Sends a player's actions to the server's players/<uuid>/actions endpoint, or sends a method-3
 * request to the same endpoint, making the network call inside the constructor. The response is
 * kept in json, and wasRequestSuccessful only reports whether any response came back.
 */
package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActionJSON extends JSONRequester
{
    private static final String TAG = PlayerActionJSON.class.getSimpleName();

    public static final Map<String, String> HEADERS = new HashMap<String, String>();

    private String eventOid;
    private String playerUuid;
    protected JSONObject json;

    public PlayerActionJSON() {}

    /**
     * playerUuid must be assigned before requestJson, because getUrl reads it to build the URL.
     */
    public PlayerActionJSON(String eventOid, String playerUuid, List<PlayerAction> actions)
    {
        super(HEADERS);

        this.eventOid = eventOid;
        this.playerUuid = playerUuid;

        json = requestJson(buildRequest(actions));
    }

    protected PlayerActionJSON(Map<String, String> headers, String eventOid, String playerUuid)
    {
        super(headers);
        this.eventOid = eventOid;
        this.playerUuid = playerUuid;
        // 3 = DELETE request method
        this.json = requestJson(Integer.valueOf(3));
    }

    @Override
    public String getUrl()
    {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_GAME);
        builder.appendPath("players");
        builder.appendPath(playerUuid);
        builder.appendPath("actions");
        return builder.toString();
    }

    /**
     * Wraps the actions as {"player_actions": [...]}. An empty list gives an empty array, and a
     * null list throws NullPointerException. A JSONException returns null, so the request is then
     * sent with no body.
     */
    JSONObject buildRequest(List<PlayerAction> actions)
    {
        JSONObject parentObj = null;
        try
        {
            parentObj = new JSONObject();
            JSONArray actionArr = new JSONArray();
            for (PlayerAction action : actions)
            {
                actionArr.put(action);
            }
            parentObj.put("player_actions", actionArr);
        }
        catch (JSONException e)
        {
            CCLogger.warn(TAG, "buildRequest", "Unable to build request - " + e.getMessage());
            parentObj = null;
        }
        return parentObj;
    }

    /**
     * True whenever any JSON came back within the timeout, whatever its contents; the no-arg
     * constructor leaves this false.
     */
    public boolean wasRequestSuccessful()
    {
        return json != null;
    }

    public boolean save(ContentResolver resolver)
    {
        boolean success = true;

        return success;
    }
}
