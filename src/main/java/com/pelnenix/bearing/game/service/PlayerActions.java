/*
 * Uploads the player actions queued in the local player_actions table for one event and player,
 * then deletes the rows that were sent. processStoredPlayerActions is the entry point: it checks
 * connectivity and the three identifiers, then, under a lock shared by all instances, reloads the
 * queued rows into this list and posts them. The list itself and storedUuids are rebuilt on each
 * run, so an instance holds only the rows from its latest load.
 */
package com.pelnenix.bearing.game.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.json.PlayerActionJSON;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class PlayerActions extends ArrayList<PlayerAction> {

    private static final String TAG = PlayerActions.class.getSimpleName();
    /**
     * Static, so runs from different instances are serialized, and two runs cannot load and post
     * the same queued rows at once.
     */
    private static Lock lock = new ReentrantLock();

    private String eventOid;
    private String playerUUID;
    private String playerAccessToken;
    /**
     * uuids of the rows loaded in the current run; after a successful post only these rows are
     * deleted, not rows queued while the request was in flight.
     */
    private ArrayList<String> storedUuids = new ArrayList<String>();

    public PlayerActions(String eventOid, String playerUUID, String playerAccessToken) {
        this.eventOid = eventOid;
        this.playerUUID = playerUUID;
        this.playerAccessToken = playerAccessToken;
    }

    /**
     * Processes all the stored player actions in the db and sends them to the backend.
     */
    public void processStoredPlayerActions() {
        if(!NetworkAvailabilityCheck.isOnline()) { return; }

        // All three values feed the query, the request header and the delete, so an empty one
        // skips the run without touching the database.
        if(TextUtils.isEmpty(eventOid) || TextUtils.isEmpty(playerUUID) || TextUtils.isEmpty(playerAccessToken)) { return; }

        lock.lock();

        try {
            addStoredPlayerActions();
            postPlayerActions();
        } finally {
            lock.unlock();
        }
    }

    private void addStoredPlayerActions() {
        // Both lists are cleared so rows from an earlier run are not posted again alongside the
        // fresh load.
        clear();
        storedUuids.clear();

        Cursor uncompletedPlayerActions = ApplicationDelegate.getContext().getContentResolver().query(
                GameContentProvider.getUri("player_actions"),
                new String[] {"uuid", "trigger_name", "triggered_at"},
                "event_oid = ? AND player_uuid = ?",
                new String[] {eventOid, playerUUID},
                null
        );

        try {
            if(uncompletedPlayerActions != null && uncompletedPlayerActions.moveToFirst()) {
                do {
                    ContentValues playerActionValues = new ContentValues(3);
                    DatabaseUtils.cursorStringToContentValues(uncompletedPlayerActions, "uuid", playerActionValues);
                    DatabaseUtils.cursorStringToContentValues(uncompletedPlayerActions, "trigger_name", playerActionValues);
                    DatabaseUtils.cursorStringToContentValues(uncompletedPlayerActions, "triggered_at", playerActionValues);
                    this.add(new PlayerAction(playerActionValues));
                    storedUuids.add(playerActionValues.getAsString("uuid"));
                } while(uncompletedPlayerActions.moveToNext());
            }
        } catch(JSONException e) {
            CCLogger.warn(TAG, "addStoredPlayerActions", "Unable to add queued player actions - " + e.getMessage());
        } finally {
            if(uncompletedPlayerActions != null) {
                uncompletedPlayerActions.close();
            }
        }
    }

    private void postPlayerActions() {
        if(size() > 0) {
            // HEADERS is reached through the class, so the token set here is shared by later
            // PlayerActionJSON requests.
            PlayerActionJSON.HEADERS.put("Access-Token", playerAccessToken);

            // Send player actions to the backend.
            boolean success = new PlayerActionJSON(eventOid, playerUUID, this).wasRequestSuccessful();
            // On failure nothing is deleted, so the same rows are loaded and sent again on the
            // next run.
            if(success) {
                for(String uuid : storedUuids) {
                    ApplicationDelegate.getContext().getContentResolver().delete(GameContentProvider.getUri("player_actions"), "event_oid = ? AND player_uuid = ? AND uuid = ?", new String[] {eventOid, playerUUID, uuid});
                }
            }
        }
    }

}
