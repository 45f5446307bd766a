package com.pelnenix.bearing.game.model.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.GameInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event's game settings, downloaded from the event's game_settings_url and saved in the game
 * database: the game's info ({@link GameInfo#parse}), its categories, their achievements and each
 * achievement's rules (the trigger to repeat and how many times).
 * <p/>
 * The settings JSON: {"event_oid", "enabled", "ends_at", "end_date", "end_time", "time_zone",
 * "categories": [{"uid", "name", "position", "achievements": [{"uid", "name", "completion_title",
 * "completion_text", "points", "position", "rules": [{"trigger_name", "times"}]}]}]}, or that object
 * under "game".
 */
public class GameJSON extends JSONRequester {

    private String url;
    private JSONObject json;

    /**
     * Settings not downloaded; to ask whether an event's settings are.
     */
    public GameJSON() {
    }

    /**
     * Downloads the settings.
     *
     * @throws IllegalArgumentException when the url is empty or gives no settings
     */
    public GameJSON(String url) {
        super(PlayerJSON.HEADERS);
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("no game settings url");
        }
        this.url = url;
        JSONObject answer = requestJson();
        this.json = answer == null ? null : (answer.has("game") ? answer.optJSONObject("game") : answer);
        if (this.json == null) {
            throw new IllegalArgumentException("no game settings at " + url);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * @return whether the event's game settings are in the game database
     */
    public boolean isDownloaded(String eventOid, ContentResolver cr) {
        Cursor cursor = cr.query(GameContentProvider.getUri("game_info"), new String[] {"event_oid"},
                "event_oid = ?", new String[] {eventOid}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the event's game settings in the game database by the downloaded ones.
     *
     * @throws IllegalArgumentException when the settings lack what the game database needs
     */
    public void save(ContentResolver cr) {
        try {
            String eventOid = json.getString("event_oid");
            String[] eventArgs = {eventOid};
            for (String table : new String[] {"game_info", "categories", "achievements", "rule_actions"}) {
                cr.delete(GameContentProvider.getUri(table), "event_oid = ?", eventArgs);
            }

            cr.insert(GameContentProvider.getUri("game_info"), GameInfo.parse(json));

            JSONArray categories = json.optJSONArray("categories");
            for (int i = 0; categories != null && i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ContentValues categoryValues = new ContentValues();
                categoryValues.put("event_oid", eventOid);
                categoryValues.put("uid", category.getString("uid"));
                categoryValues.put("name", category.getString("name"));
                categoryValues.put("position", category.optInt("position", i));
                cr.insert(GameContentProvider.getUri("categories"), categoryValues);

                JSONArray achievements = category.optJSONArray("achievements");
                for (int j = 0; achievements != null && j < achievements.length(); j++) {
                    saveAchievement(cr, eventOid, category.getString("uid"), achievements.getJSONObject(j), j);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid game settings from " + url + ": " + e.getMessage(), e);
        }
    }

    private void saveAchievement(ContentResolver cr, String eventOid, String categoryUid, JSONObject achievement, int index) throws JSONException {
        String uid = achievement.getString("uid");
        ContentValues values = new ContentValues();
        values.put("event_oid", eventOid);
        values.put("uid", uid);
        values.put("category_uid", categoryUid);
        values.put("name", achievement.getString("name"));
        values.put("completion_title", achievement.getString("completion_title"));
        values.put("completion_text", achievement.optString("completion_text", null));
        values.put("points", achievement.optInt("points"));
        values.put("position", achievement.optInt("position", index));
        cr.insert(GameContentProvider.getUri("achievements"), values);

        JSONArray rules = achievement.optJSONArray("rules");
        for (int k = 0; rules != null && k < rules.length(); k++) {
            JSONObject rule = rules.getJSONObject(k);
            ContentValues ruleValues = new ContentValues();
            ruleValues.put("event_oid", eventOid);
            ruleValues.put("achievement_uid", uid);
            ruleValues.put("trigger_name", rule.getString("trigger_name"));
            ruleValues.put("times", rule.optInt("times", 1));
            cr.insert(GameContentProvider.getUri("rule_actions"), ruleValues);
        }
    }
}
