package com.pelnenix.bearing.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.eventguide.settings.SettingsActivity;
import com.pelnenix.bearing.game.model.Player;

import org.junit.Test;

/** The game's settings: opting out reaches the game server, which takes the player off its leaderboard. */
public class GameSettingsTest extends GuideJobs {

    @Test
    public void optingOutReachesTheServerAndLeavesTheLeaderboard() throws Exception {
        openGuide(MUSEUM);
        // The test waits past any local player for the one the server returned.
        waitFor("the player", () -> Player.getCurrentPlayer() != null && !Player.getCurrentPlayer().isLocal());
        assertTrue(Player.getCurrentPlayer().isVisibleOnLeaderboard());

        // the guide's settings menu action
        guide.showSettings();
        Activity settings = startNext(guide);
        assertTrue(settings instanceof SettingsActivity);
        CheckBox optOut = settings.findViewById(R.id.game_settings_opt_out);
        CheckBox visible = settings.findViewById(R.id.game_settings_visible);
        // The checkboxes reflect the player's settings only after they load. Clicking before that
        // could act on the defaults.
        waitFor("the player's settings", visible::isChecked);
        optOut.performClick();

        // the server's answer, kept as the player, no longer shows it on the leaderboard
        waitFor("the server's answer", () -> {
            Player player = Player.getCurrentPlayer();
            return player != null && player.isOptedOut() && !player.isVisibleOnLeaderboard();
        });
        // Settled so that any later write has run before the final check.
        ProgramStart.settle();
        assertFalse(Player.getCurrentPlayer().isVisibleOnLeaderboard());
    }
}
