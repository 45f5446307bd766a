/*
 * Describes the current user's own leaderboard entry, extending LeaderboardPlayer with visibility
 * and opt-out flags. parse fills defaults for missing fields, and isVisible combines two of them.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentValues;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class Me extends LeaderboardPlayer {
    private static final String TAG = Me.class.getSimpleName();

    public Me(ContentValues cv) {
        super(cv);
    }
    
    public static ContentValues parse(JSONObject json) throws JSONException {
        ContentValues cv = new ContentValues(8);
        cv.put("name", json.isNull("name") ? null : json.getString("name"));
        cv.put("score", json.getInt("score"));
        cv.put("avatar_url", json.isNull("avatar_url") ? null : json.getString("avatar_url"));
        // A null rank becomes -1, which isInTop10 treats as outside the top ten.
        cv.put("rank", json.isNull("rank") ? -1 : json.getInt("rank"));
        cv.put("oid", json.isNull("oid") ? null : json.getString("oid"));
        cv.put("visible", json.isNull("visible") || json.getBoolean("visible"));
        
        Player currentPlayer = Player.getCurrentPlayer();
        
        // When the response omits player_visible, the cached current player's setting is used, or
        // true if no player is loaded.
        boolean playerVisible = currentPlayer != null ? currentPlayer.isVisible() : true;
        cv.put("player_visible", json.isNull("player_visible") ? playerVisible : json.getBoolean("player_visible"));
        // A missing game_opt_out means not opted out.
        cv.put("game_opt_out", !json.isNull("game_opt_out") && json.getBoolean("game_opt_out"));
        
        return cv;
    }
    
    /**
     * Logs and returns null when a required field such as score is missing.
     */
    public static Me loadForLeaderboard(JSONObject json) {
        try {
            ContentValues cv = parse(json);
            return new Me(cv);
        } catch (JSONException e) {
            CCLogger.warn(TAG, "loadForLeaderboard", "Unable to load me, could not parse json = " + json + " - " + e.getMessage());
        }
        
        return null;
    }

    public boolean isInTop10() {
        return this.getRank() >= 1 && this.getRank() <= 10;
    }
    
    /**
     * The entry is hidden if either its own visible flag or the player's setting is false.
     */
    public boolean isVisible() { 
        return this.values.getAsBoolean("visible") && this.values.getAsBoolean("player_visible");
    }
    
}
