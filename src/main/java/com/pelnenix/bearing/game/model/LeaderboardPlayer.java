/*
 * Models one leaderboard entry backed by a ValueStore. parse maps a JSON array of entries to
 * ContentValues rows, and loadForLeaderboard wraps each row in a LeaderboardPlayer.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentValues;

import com.pelnenix.bearing.game.content.ValueStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardPlayer {
    /**
     * Protected so Me can read its extra keys, such as visible, from the same store.
     */
    protected ValueStore values;
    
    public LeaderboardPlayer(ContentValues cv) {
        values = new ValueStore();
        values.setValues(cv);
    }

    /**
     * score and rank are required, since getInt throws when they are absent. name, avatar_url and
     * oid may be JSON null and are then stored as null.
     */
    public static ContentValues[] parse(JSONArray jsonArray) throws JSONException {
        ContentValues[] cvs = new ContentValues[jsonArray.length()];
        
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            cvs[i] = new ContentValues(5);
            cvs[i].put("name", json.isNull("name") ? null : json.getString("name"));
            cvs[i].put("score", json.getInt("score"));
            cvs[i].put("avatar_url", json.isNull("avatar_url") ? null : json.getString("avatar_url"));
            cvs[i].put("rank", json.getInt("rank"));
            cvs[i].put("oid", json.isNull("oid") ? null : json.getString("oid"));
        }
        
        return cvs;
    }
    
    /**
     * One malformed entry aborts the whole array, so the caller gets null rather than a partial
     * list.
     */
    public static List<LeaderboardPlayer> loadForLeaderboard(JSONArray jsonArray) {
        try {
            ContentValues[] cvs = parse(jsonArray);
            ArrayList<LeaderboardPlayer> list = new ArrayList<LeaderboardPlayer>(cvs.length);
            
            for (ContentValues cv : cvs) {
                LeaderboardPlayer lp = new LeaderboardPlayer(cv);
                list.add(lp);
            }
            
            return list;
        } catch (JSONException e) { }
        
        return null;
    }

    public int getRank() {
        return values.getAsInteger("rank");
    }

    public String getName() {
        return values.getAsString("name");
    }

    public int getScore() {
        return values.getAsInteger("score");
    }

    public String getOid() {
        return values.getAsString("oid");
    }

    public String getAvatarUrl() { return values.getAsString("avatar_url"); }
}
