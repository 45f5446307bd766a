/*
 * Runs queued game work off the main thread, where each intent carries an event id, a player id,
 * an optional access token and an optional serialized player action. A recognised action is saved
 * and applied to the player's uncompleted progress records for its trigger. Any record that this
 * action completes sends an achievement-awarded local broadcast and adds the achievement's points
 * to the current player's score. Whenever an access token is present, the work then hands off to
 * PlayerActions for stored actions, even when no action string was given or the action failed.
 */
package com.pelnenix.bearing.game.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.model.PlayerProgress;
import com.pelnenix.util.CCLogger;

import java.util.List;

import org.json.JSONException;

public class GameService extends JobIntentService {

    private static final String TAG = GameService.class.getSimpleName();

    /**
     * All callers share the single job id from resources, so every piece of game work goes to this
     * same service queue.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GameService.class, R.id.game_service_job, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String eventOid = intent.getStringExtra("event_oid");
        final String playerUUID = intent.getStringExtra("player_uuid");
        final String playerAccessToken = intent.getStringExtra("player_access_token");
        final String playerActionString = intent.getStringExtra("player_action");

        // Both the event id and the player id are required; without either, the intent is dropped
        // silently, including the stored-action step.
        if(!TextUtils.isEmpty(eventOid) && !TextUtils.isEmpty(playerUUID)) {
            try {
                processPlayerAction(eventOid, playerUUID, playerAccessToken, playerActionString);
            } catch (JSONException e) {
                CCLogger.warn(TAG, "onHandleWork", "Unable to save progress - " + e.getMessage());
            } catch (IllegalArgumentException e) {
                CCLogger.error(TAG, "onHandleWork", "Failed to save progress.", e);
            }
        }
    }

    private void processPlayerAction(String eventOid, String playerUUID, String playerAccessToken, String playerActionString) throws JSONException {

        if(!TextUtils.isEmpty(playerActionString)) {
            try {
                PlayerAction action = new PlayerAction(playerActionString, eventOid, playerUUID);

                // Enum.valueOf throws IllegalArgumentException for an unknown trigger name; the
                // catch below logs it, and the stored-action step still runs.
                List<PlayerProgress> progresses = PlayerProgress.loadUncompletedProgress(getContentResolver(), eventOid, playerUUID, PlayerAction.TriggerName.valueOf(action.getString("trigger_name")));

                // Progress is updated only when at least one uncompleted record matches and the
                // action was saved.
                if(progresses.size() > 0 && action.save(getContentResolver())) {
                    new PlayerProgress().update(getContentResolver(), action);

                    for (PlayerProgress progress : progresses) {
                        // The records were read before the update, so a record one step short is
                        // the one this action finishes: with total 3 and completed 2 it awards,
                        // and with completed 1 it does not.
                        if(progress.getCompleted() == progress.getTotal()-1) {
                            Achievement achievement = sendAwardedAchievementBroadcast(eventOid, progress.getAchievementUid());
                            updateScore(eventOid, achievement);
                        }
                    }
                }

            } catch(IllegalArgumentException e) {
                CCLogger.error(TAG, "processPlayerAction", "Failed to process player action for player = " + playerUUID + " and action = " + playerActionString, e);
            }
        }

        if(!TextUtils.isEmpty(playerAccessToken)) {
            PlayerActions playerActions = new PlayerActions(eventOid, playerUUID, playerAccessToken);
            playerActions.processStoredPlayerActions();
        }
    }

    private void updateScore(String eventOid, Achievement achievement) {
        if(achievement == null) { return; }

        Player player = Player.loadCurrentPlayer(getContentResolver(), eventOid);
        if(player != null) {
            player.updateScore(getContentResolver(), achievement.getPoints());
        }
    }

    private Achievement sendAwardedAchievementBroadcast(String eventOid, String achievementUid) {
        final Achievement achievement = Achievement.load(getContentResolver(), eventOid, achievementUid);

        if(achievement == null) {
            return null;
        } else {
            Intent awardedAchievementIntent = new Intent("com.pelnenix.game.achievementAwarded");
            awardedAchievementIntent.putExtra("achievements", achievement);
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(awardedAchievementIntent);
        }

        return achievement;
    }

}
