package com.pelnenix.bearing.client.global.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.service.GameService;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's activities: gives them the resources themed for the app or for the selected
 * event, and records the game's player actions (points and achievements) for the selected event,
 * also those triggered from code without an activity at hand through
 * {@link #triggerPlayerActionViaBroadcast(PlayerAction.TriggerName)}.
 */
public abstract class BaseGameActivity extends AppCompatActivity {

    private static final String TAG = BaseGameActivity.class.getSimpleName();
    private static final String ACTION_TRIGGER_PLAYER_ACTION = "com.pelnenix.game.triggerPlayerAction";
    private static final String EXTRA_TRIGGER_NAME = "trigger_name";

    private ResourceProxy appResources;
    private ResourceProxy eventResources;
    private BroadcastReceiver playerActionReceiver;

    /**
     * Asks the activity on screen to record a player action.
     */
    public static void triggerPlayerActionViaBroadcast(PlayerAction.TriggerName triggerName) {
        Intent intent = new Intent(ACTION_TRIGGER_PLAYER_ACTION);
        intent.putExtra(EXTRA_TRIGGER_NAME, triggerName.name());
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    /**
     * Records a player action of the current player in the selected event; the game service saves
     * it, awards the achievements it completes and sends it to the game server.
     */
    public void registerPlayerAction(PlayerAction.TriggerName triggerName) {
        String eventOid = Event.getSelectedEventOid();
        Player player = Player.getCurrentPlayer();
        if (eventOid == null || player == null || !eventOid.equals(player.getEventOid())) {
            return;
        }

        try {
            JSONObject action = new JSONObject();
            action.put("trigger_name", triggerName.name());
            action.put("triggered_at", DateUtility.formatDateToDeviceTimezone(new Date()));

            Intent work = new Intent(this, GameService.class);
            work.putExtra("event_oid", eventOid);
            work.putExtra("player_uuid", player.getUUID());
            work.putExtra("player_access_token", player.getAccessToken());
            work.putExtra("player_action", action.toString());
            GameService.enqueueWork(this, work);
        } catch (JSONException e) {
            CCLogger.error(TAG, "registerPlayerAction", "Unable to build the player action " + triggerName, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getStringExtra(EXTRA_TRIGGER_NAME);
                if (name != null) {
                    registerPlayerAction(PlayerAction.TriggerName.valueOf(name));
                }
            }
        };
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .registerReceiver(playerActionReceiver, new IntentFilter(ACTION_TRIGGER_PLAYER_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerActionReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(playerActionReceiver);
            playerActionReceiver = null;
        }
    }

    /**
     * @return the resources themed for the app or for the selected event
     */
    public Resources getResources(DBContext.DBContextType type) {
        Resources resources = super.getResources();
        if (type == DBContext.DBContextType.EVENT) {
            if (eventResources == null) {
                eventResources = new ResourceProxy(resources.getAssets(), resources.getDisplayMetrics(),
                        resources.getConfiguration(), this, type);
                eventResources.setRealResources(resources);
            }
            return eventResources;
        }
        if (appResources == null) {
            appResources = new ResourceProxy(resources.getAssets(), resources.getDisplayMetrics(),
                    resources.getConfiguration(), this, DBContext.DBContextType.APP);
            appResources.setRealResources(resources);
        }
        return appResources;
    }

    /**
     * @return this activity as a context
     */
    public Context getContext() {
        return this;
    }

    /**
     * @return whether the app runs on a tablet
     */
    public boolean isTablet() {
        return ApplicationDelegate.isTablet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (appResources != null) {
                appResources.close();
            }
            if (eventResources != null) {
                eventResources.close();
            }
        } catch (java.io.IOException e) {
            CCLogger.warn(TAG, "onDestroy", "Unable to close the themed resources: " + e.getMessage());
        }
    }
}
