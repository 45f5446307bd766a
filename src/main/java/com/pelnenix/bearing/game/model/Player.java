/*
 * Keeps the game player for one event, which is a row in the content provider's "player" table,
 * and caches it in a single static Player. The row is kept in sync with the server through
 * PlayerJSON. Each change is saved first and then read back with loadPlayerFromDb, so the cache
 * always reflects the table. The uuid and anonymous access token are stored encrypted by
 * SecurePlayer, and the getters decrypt them on demand. loadCurrentPlayer is the entry point and
 * works down a fallback chain: cached row, then a server-created anonymous player, then a local
 * TempPlayer that is later promoted to a remote one when the device is online.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.SecureKey;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;
import com.pelnenix.bearing.game.model.json.GameJSON;
import com.pelnenix.bearing.game.model.json.PlayerJSON;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64Encoder;

public class Player {
    
    /**
     * Shared monitor that pairs each server save with the following reload of the cache, so a
     * reader never sees the table and the static player out of step.
     */
    public static Object playerDBLock = new Object();
    
    /**
     * Encrypts single field values, with a separate key per identifier string; parse and the
     * getters pass the column name as that identifier.
     */
    public static class SecurePlayer extends SecureKey {
        
        @Override
        protected byte[] generateKey(String uniqueIdentifier) throws UnsupportedEncodingException, NoSuchAlgorithmException {
            // A key is created only the first time an identifier is seen and is then kept in
            // preferences, so values encrypted in earlier runs can still be decrypted.
            byte[] key = PreferencesHelper.getPlayerKey(uniqueIdentifier);
            
            if (key == null) {
                key = getEncodedKey(uniqueIdentifier);
                PreferencesHelper.setPlayerKey(uniqueIdentifier, key);
            }
            
            return key;
        }
        
        public String encrypt(String uniqueIdentifier, String source) { 
            try {
                // Mode 1 is Cipher.ENCRYPT_MODE.
                Cipher cipher = getCipher(1, uniqueIdentifier);
                
                if (cipher == null) {
                    CCLogger.warn(TAG, "encrypt", "Unable to encrypt value due to invalid cipher.");
                    return null;
                }
                
                // The ciphertext is Base64 encoded so it can be stored in a text column; any
                // failure is logged and gives null instead of throwing.
                byte[] bytes = cipher.doFinal(source.getBytes("UTF-8"));
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                Base64Encoder encoder = new Base64Encoder();
                encoder.encode(bytes, 0, bytes.length, os);
                
                return os.toString();
            } catch (Exception e) {
                CCLogger.error(TAG, "encrypt", "Unable to encrypt value due to unexpected error.", e);
            }

            return null;
        }

        public String decrypt(String uniqueIdentifier, String source) {
            try {
                // Mode 2 is Cipher.DECRYPT_MODE; the input is the Base64 text that encrypt
                // produced.
                Cipher cipher = getCipher(2, uniqueIdentifier);
                
                if (cipher == null) {
                    CCLogger.warn(TAG, "decrypt", "Unable to decrypt value due to invalid cipher.");
                    return null;
                }
                
                Base64Encoder decoder = new Base64Encoder();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                
                decoder.decode(source, os);
                
                byte[] plainText = cipher.doFinal(os.toByteArray());
                
                return new String(plainText);
            } catch (Exception e) {
                CCLogger.error(TAG, "decrypt", "Unable to decrypt value due to unexpected error.", e);
            }

            return null;
        }

        @Override
        protected String getTableName() {
            return "player";
        }
        
    } 
    
    private static final String TAG = Player.class.getSimpleName();
    
    /**
     * Column values of the player row. Numbers and flags may arrive as strings when loaded from
     * the cursor, so the typed getters convert them.
     */
    protected ValueStore values;
    
    /**
     * The cached current player, or null when no row exists for the event last loaded.
     */
    private static Player player;

    public Player(ContentValues cv) {
        values = new ValueStore();
        values.setValues(cv);
    }
    
    /**
     * Turns a server player object into a row. The uuid and anonymous token are encrypted before
     * storage, and is_local is set to false because this data came from the server. JSON null
     * becomes rank -1 and score 0, while a missing boolean key makes getBoolean throw
     * JSONException.
     */
    public static ContentValues parse(JSONObject json) throws JSONException {
        SecurePlayer sp = new SecurePlayer();
        ContentValues cv = new ContentValues(8);
        cv.put("event_oid", json.isNull("event_oid") ? null : json.getString("event_oid"));
        cv.put("uuid", json.isNull("uuid") ? null : sp.encrypt("uuid", json.getString("uuid")));
        cv.put("anonymous_access_token", json.isNull("anonymous_access_token") ? null : sp.encrypt("anonymous_access_token", json.getString("anonymous_access_token")));
        cv.put("rank", json.isNull("rank") ? -1 : json.getInt("rank"));
        cv.put("score", json.isNull("score") ? 0 : json.getInt("score"));
        cv.put("player_visible", json.getBoolean("player_visible"));
        cv.put("visible", json.getBoolean("visible"));
        cv.put("game_opt_out", json.getBoolean("game_opt_out"));
        cv.put("is_local", false);
        
        return cv;
    }
    
    /**
     * Links this anonymous player to a registered account by sending the anonymous token along
     * with the registered access token. It returns the reloaded current player, or null if either
     * token is empty or the save fails.
     */
    public Player merge (ContentResolver cr, String accessToken, String eventOid) { 
        if (TextUtils.isEmpty(accessToken)) {
            CCLogger.warn(TAG, "merge", "Unable to merge anonymous player - registered player access token not set.");
            return null;
        }
        
        String anonymousAccessToken = this.getAnonymousAccessToken();
        
        if (TextUtils.isEmpty(anonymousAccessToken)) {
            CCLogger.warn(TAG, "merge", "Unable to merge anonymous player - anonymous player access token not set.");
            return null;
        }
        
        // Create update player json
        JSONObject json = new JSONObject();
        JSONObject playerJson = new JSONObject();
        
        try {
            playerJson.put("anonymous_access_token", anonymousAccessToken);
            json.put("player", playerJson);
        } catch (JSONException e) {
            CCLogger.warn(TAG, "merge", "Unable to merge anonymous player - " + e.getMessage());
        }
        
        // Load old settings
        boolean visible = this.isVisible();
        boolean optedOut = this.isOptedOut();
        
        boolean playerCreated = false;
        
        // Attempt to merge player; the anonymous player is cleared only once the server has answered
        try {
            PlayerJSON pj = new PlayerJSON(this.getHeadersWithAccessToken(accessToken), eventOid, json);
            synchronized (playerDBLock) {
                // The old local rows and progress are removed only when the server answered. On an
                // unreachable server the existing player is left in place.
                if (pj.hasResponse()) {
                    Player.clearCurrentPlayer(cr);
                }
                playerCreated = pj.save(cr);
                if (playerCreated) {
                    Player.loadPlayerFromDb(cr, eventOid);
                    
                    // The preferences flag is set by update when a server save failed and the
                    // settings were only written locally; reapplying them here carries those
                    // changes onto the merged player.
                    if (Player.getCurrentPlayer() != null && PreferencesHelper.havePlayerSettingsBeenUpdated(eventOid)) {
                        Player.getCurrentPlayer().update(cr, visible, optedOut);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "merge", "Failed to merge player.", e);
        }
        
        return playerCreated ? Player.getCurrentPlayer() : null;
    }
    
    /**
     * Asks the server for a new anonymous player for the event, then caches the row if the save
     * succeeded.
     */
    private static void loadAnonymousPlayer(ContentResolver cr, String eventOid) {
        try {
            PlayerJSON pj = new PlayerJSON(eventOid);
            synchronized (playerDBLock) {
                if (pj.save(cr)) {
                    Player.loadPlayerFromDb(cr, eventOid);
                }
            }
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "loadAnonymousPlayer", "Failed to load remote player.", e);
        }
    }
    
    /**
     * Fallback when no server player could be obtained: stores a TempPlayer row so play can start
     * offline.
     */
    private static void createLocalPlayer(ContentResolver cr, String eventOid) {
        try {
            synchronized (playerDBLock) {
                TempPlayer tsp = new TempPlayer(eventOid);
                if (tsp.save(cr)) {
                    Player.loadPlayerFromDb(cr, eventOid);
                }
            }
        } catch (IllegalArgumentException e) {
            CCLogger.error(TAG, "createLocalPlayer", "Failed to create local player.", e);
        }
    }
     
    /**
     * Sends the current local player to the server to obtain a remote one. Any exception is caught
     * here, so a failed promotion leaves the local player cached.
     */
    private static void createRemotePlayer(ContentResolver cr, String eventOid) {
        try {
            synchronized (playerDBLock) {
                PlayerJSON pj = new PlayerJSON(Player.getCurrentPlayer());
                if (pj.save(cr)) {
                    Player.loadPlayerFromDb(cr, eventOid);
                }
            }
        } catch (Exception e) {
            CCLogger.error(TAG, "createRemotePlayer", "Failed to create remote player.", e);
        }
    }
    
    /**
     * Synchronised on the class so that two callers cannot both find no player and each create
     * one.
     */
    public synchronized static Player loadCurrentPlayer(ContentResolver cr, String eventOid) {
        Player.loadGameSettings(cr, eventOid);        
        
        // Reads the table again only when nothing is cached or the cache holds another event's
        // player.
        if (Player.getCurrentPlayer() == null || !eventOid.equals(Player.getCurrentPlayer().getEventOid())) {
            Player.loadPlayerFromDb(cr, eventOid);
        }

        // A cached local player is promoted as soon as the device is online. If that save fails,
        // the local player stays cached and the steps below are skipped.
        if (Player.getCurrentPlayer() != null && Player.getCurrentPlayer().isLocal() && NetworkAvailabilityCheck.isOnline()) {
            Player.createRemotePlayer(cr, eventOid);
        }
        
        // Load anonymous player
        if (Player.getCurrentPlayer() == null) {
            Player.loadAnonymousPlayer(cr, eventOid);
        }
        
        // Create local player
        if (Player.getCurrentPlayer() == null) {
            Player.createLocalPlayer(cr, eventOid);
        }
        
        return Player.getCurrentPlayer();
    }
    
    /**
     * Downloads the game settings for the event only when they are not yet stored. A missing
     * settings URL skips the download, and a failed download is only logged.
     */
    private static void loadGameSettings(ContentResolver cr, String eventOid) {
        if (!new GameJSON().isDownloaded(eventOid, cr)) {
            // Get the openedEvent data and load the game settings
            OpenedEvent openedEvent = new OpenedEvent();
            String gameSettingsUrl = openedEvent.getGameSettingsUrl();
            
            if (!TextUtils.isEmpty(gameSettingsUrl)) {
                try {
                    new GameJSON(gameSettingsUrl).save(cr);
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "loadGameSettings", "Unable to load game settings - " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Replaces the static cache with the first row for the event, or with null when there is none.
     * The cursor is closed even if the query throws.
     */
    private static void loadPlayerFromDb(ContentResolver cr, String eventOid) {
        Cursor cursor = null;
        Uri uri = GameContentProvider.getUri("player");
        try {
            cursor = cr.query(uri, new String[] {"event_oid", "uuid", "anonymous_access_token", "rank", "score", "player_visible", "visible", "game_opt_out", "is_local"}, "event_oid = ?", new String[] {eventOid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues cv = new ContentValues(7);
                // Every column is copied as a string, so ValueStore must convert rank, score and
                // the flags when they are read.
                DatabaseUtils.cursorStringToContentValues(cursor, "event_oid", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "uuid", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "anonymous_access_token", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "rank", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "score", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "player_visible", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "visible", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "game_opt_out", cv);
                DatabaseUtils.cursorStringToContentValues(cursor, "is_local", cv);
                
                Player.player = new Player(cv);
            } else {
                Player.player = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    static void clearPlayer(ContentResolver cr, String eventOid) {
        Uri uri = GameContentProvider.getUri("player");
        int result = cr.delete(uri, "event_oid = ?", new String[] {eventOid});
        // Zero deleted rows is only logged, because clearing an event that has no player is not an
        // error.
        if (result < 1) {
            CCLogger.warn(TAG, "clearPlayer", "Player record not deleted for " + eventOid);
        }
    }
    
    static void clearPlayerProgress(ContentResolver cr, String eventOid) {
        Uri uri = GameContentProvider.getUri("player_progress");
        int result = cr.delete(uri, "event_oid = ?", new String[] {eventOid});
        if (result < 1) {
            CCLogger.warn(TAG, "clearPlayerProgress", "Player progress not deleted for " + eventOid);
        }
    }
    
    /**
     * Deletes the player row and that event's progress, then empties the cache. The event comes
     * from the cached player, or from the opened event when nothing usable is cached.
     */
    public static void clearCurrentPlayer (ContentResolver cr) {
        String eventOid = null;
        
        if (Player.player != null && !TextUtils.isEmpty(Player.player.getEventOid())) {
            eventOid = Player.player.getEventOid();
        } else {
            OpenedEvent openedEvent = new OpenedEvent();
            
            eventOid = openedEvent.getOid();
        }            
        
        Player.clearPlayer(cr, eventOid);
        Player.clearPlayerProgress(cr, eventOid);
        Player.resetCurrentPlayer();
    }
    
    /**
     * Empties only the cache; the database rows stay in place.
     */
    public static void resetCurrentPlayer () {
        Player.player = null;
    }
    
    /**
     * Fetches this player's current state from the server by uuid and reloads the cache. With no
     * token it only logs and returns whatever is cached.
     */
    public Player reloadPlayer (ContentResolver cr, String eventOid) {
        String accessToken = this.getAccessToken();
        
        if  (TextUtils.isEmpty(accessToken)) {
            CCLogger.warn(TAG, "reloadPlayer", "Could not reload progress - accessToken = " + accessToken);
        } else {
            try {
                synchronized (playerDBLock) {
                    PlayerJSON pj = new PlayerJSON(this.getHeadersWithAccessToken(accessToken), eventOid, getUUID());
                    if (pj.save(cr)) {
                        Player.loadPlayerFromDb(cr, eventOid);
                    }
                }
            } catch (IllegalArgumentException e) {
                CCLogger.error(TAG, "reloadPlayer", "Failed to reload player.", e);
            }
        }
        
        return Player.getCurrentPlayer();
    }
    
    public static Player getCurrentPlayer () {
        return Player.player;
    }
    
    /**
     * Pushes visibility and opt-out to the server. If that fails, it stores the values locally and
     * sets a preferences flag so merge can push them later.
     */
    public void update (ContentResolver cr, boolean visible, boolean optedOut) {
        String eventOid = this.getEventOid();
        
        if (TextUtils.isEmpty(eventOid)) {
            return;
        }

        boolean success = false;
        synchronized (playerDBLock) {
            try {
                PlayerJSON pj = new PlayerJSON(this.getHeadersWithAccessToken(this.getAccessToken()), eventOid, this.getUUID(), visible, optedOut);
                success = pj.save(cr);
                if (success) {
                    // A successful server save clears any pending-settings flag left by an earlier
                    // failure.
                    PreferencesHelper.setPlayerSettingsUpdated(eventOid, false);
                    Player.loadPlayerFromDb(cr, eventOid);
                }
            } catch (JSONException e) {
                CCLogger.warn(TAG, "update", "Failed to update player - " + e.getMessage());
            } catch (IllegalArgumentException e) {
                CCLogger.error(TAG, "update", "Failed to update player.", e);
            }
            
        }
            
        if (!success) {
            synchronized (playerDBLock) {
                // Update locally and try again later
                int rowsAffected = updateSettings(cr, eventOid, visible, optedOut);
                // The flag is set only when a row actually changed. updateSettings returns 0 when
                // the values already match, so nothing new is pending.
                if (rowsAffected > 0) {
                    PreferencesHelper.setPlayerSettingsUpdated(eventOid, true);
                    Player.loadPlayerFromDb(cr, eventOid);
                }
            }
        }
    }
    
    public void updateScore(ContentResolver cr, int points) {
        // The new total is built from the cached score; for example, a cached 40 plus 15 points
        // writes 55. The row is matched on the stored encrypted uuid text, so no decryption is
        // needed.
        int score = this.getScore() + points;
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("score", score);
        cr.update(GameContentProvider.getUpdateUri("player"), contentValues, "uuid = ?", new String[] {values.getAsString("uuid")});
        // Reloads so the cache shows the new score; another call without this reload would add to
        // the stale value.
        Player.loadPlayerFromDb(cr, this.getEventOid());
    }

    public String getEventOid() {
        return values.getAsString("event_oid");
    }

    /**
     * Returns null for an empty column without trying to decrypt, and null again if decryption
     * fails.
     */
    public String getUUID() {
        String encrypted = values.getAsString("uuid");
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        
        SecurePlayer dlo = new SecurePlayer();
        return dlo.decrypt("uuid", encrypted);
    }
    
    /**
     * A signed-in user's token takes precedence; otherwise the player's own anonymous token is
     * used.
     */
    public String getAccessToken() {
        if(AuthenticationHelper.isAuthenticated()) {
            return User.getInstance().getAccessToken();
        }
        return this.getAnonymousAccessToken();
    }
    
    public String getAnonymousAccessToken() {
        String encrypted = values.getAsString("anonymous_access_token");
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        
        SecurePlayer dlo = new SecurePlayer();
        return dlo.decrypt("anonymous_access_token", encrypted);
    }

    public Integer getRank() { return values.getAsInteger("rank"); }
    
    public Integer getScore() {return values.getAsInteger("score"); }

    /**
     * Reads player_visible, which update and merge change. The leaderboard flag below reads the
     * separate visible column.
     */
    public Boolean isVisible() { return values.getAsBoolean("player_visible"); }
    
    public Boolean isVisibleOnLeaderboard() { return values.getAsBoolean("visible"); }
    
    public Boolean isOptedOut() { return values.getAsBoolean("game_opt_out"); }
    
    public Boolean isLocal() { return values.getAsBoolean("is_local"); }
    
    /**
     * Writes only the two setting columns, and skips the write when both already match the cached
     * values.
     */
    private int updateSettings(ContentResolver cr, String eventOid, boolean visible, boolean optedOut) {
        if (this.isVisible() == visible && this.isOptedOut() == optedOut) {
            return 0;
        }
        
        ContentValues cv = new ContentValues(2);
        cv.put("player_visible", visible);
        cv.put("game_opt_out", optedOut);
        Uri uri = GameContentProvider.getUri("player");
        
        return cr.update(uri, cv, "event_oid = ?", new String[] {eventOid});
    }
    
    private Map<String, String> getHeadersWithAccessToken(String accessToken) {
        // Works on a copy so the added Access-Token header never enters the shared
        // PlayerJSON.HEADERS map.
        Map<String, String> headers = new HashMap<String, String>(PlayerJSON.HEADERS);
        headers.put("Access-Token", accessToken);
        return headers;
    }

}
