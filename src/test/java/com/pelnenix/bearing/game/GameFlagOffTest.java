package com.pelnenix.bearing.game;

import static org.junit.Assert.assertNull;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.game.model.Player;

import org.junit.Test;

/** With the app's game flag off, an event with a game has none: no player is made, a login merges nothing. */
public class GameFlagOffTest extends GuideJobs {

    @Test
    public void withTheAppsGameFlagOffNoPlayerIsMade() throws Exception {
        // The flag is saved as the string "false" before the guide opens, so the game is off from
        // the start.
        AppSetting.saveSettingValueForName("false", "game");
        openGuide(MUSEUM);
        // Pending work is settled first, so a null player means none was made rather than not made
        // yet.
        ProgramStart.settle();

        assertNull(Player.getCurrentPlayer());
    }
}
