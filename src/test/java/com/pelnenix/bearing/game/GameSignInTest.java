package com.pelnenix.bearing.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.app.HostJobScheduler;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.SignInSteps;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.game.model.Player;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The museum's game and a sign-in: the anonymous player is merged into the user's, or kept when the merge fails. */
@Config(shadows = HostJobScheduler.WorkKeepingJobScheduler.class)
public class GameSignInTest extends GuideJobs {

    @Test
    public void aSignInWhoseMergeTheGameServerDoesNotAnswerKeepsThePlayersPoints() throws Exception {
        openGuide(MUSEUM);
        waitFor("the player", () -> Player.getCurrentPlayer() != null && !Player.getCurrentPlayer().isLocal());
        open("nx://detail?tableName=activities&oid=acmu-tour-am");
        // the system runs the game service's work
        for (int tries = 0; tries < 20 && HostJobScheduler.runPendingJobs(app) == 0; tries++) {
            ProgramStart.settle();
        }
        waitFor("the points", () -> Player.getCurrentPlayer() != null && Player.getCurrentPlayer().getScore() == 10);

        // the game server can no longer be reached; the user signs in from the guide's menu
        changeEnvironments(environments -> environments.getJSONObject("us").put("game", "localhost:1"));
        guide.logIn();
        SignInSteps.logInAs(guide, "Alice Moreau");

        // the merge failed: the game still shows the player's points
        Activity game = open("nx://game");
        TextView points = game.findViewById(R.id.game_player_summary_stats_points);
        waitFor("the player's points", () -> points.getText().length() > 0);
        assertEquals("10", points.getText().toString());
    }
}
