/*
 * Plays the museum event's game. The test opens the guide and waits for a player that is not
 * local, opens a tour's detail link, and runs the app's pending scheduled jobs until the award
 * snackbar appears on the tour. It then opens the game screen and checks its three tabs. The
 * shadow named in @Config is what lets HostJobScheduler.runPendingJobs run the work the app
 * schedules.
 */
package com.pelnenix.bearing.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.app.HostJobScheduler;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.game.model.Player;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The museum's game: a player is made when the guide opens, a tour viewed earns its achievement and points. */
@Config(shadows = HostJobScheduler.WorkKeepingJobScheduler.class)
public class GamePlayTest extends GuideJobs {

    @Test
    public void anActionInTheGuideEarnsItsAchievementWhichTheGameShowsWithTheLeaderboardAndRules() throws Exception {
        openGuide(MUSEUM);
        waitFor("the player", () -> Player.getCurrentPlayer() != null && !Player.getCurrentPlayer().isLocal());

        Activity tour = open("nx://detail?tableName=activities&oid=acmu-tour-am");
        // the system runs the game service's work
        for (int tries = 0; tries < 20 && HostJobScheduler.runPendingJobs(app) == 0; tries++) {
            // runPendingJobs returns how many jobs it ran. The loop ends at the first call that
            // runs at least one job, or after 20 tries, and settles the app after each call that
            // ran none.
            ProgramStart.settle();
        }
        // The snackbar is looked for in the tour's own window, which is still the activity the
        // award belongs to.
        waitFor("the award", () -> ProgramStart.find(tour.getWindow().getDecorView(), Snackbar.SnackbarLayout.class) != null);
        TextView award = ProgramStart.find(tour.getWindow().getDecorView(), Snackbar.SnackbarLayout.class)
                .findViewById(R.id.snackbar_text);
        assertTrue(award.getText().toString(), award.getText().toString().contains("Curious visitor!"));

        Activity game = open("nx://game");
        TabLayout tabs = game.findViewById(R.id.game_tabs);
        // As the test uses them, tab 1 is the leaderboard and tab 2 is the rules.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        waitFor("the leaderboard", () -> ProgramStart.find(game.findViewById(R.id.game_page), RecyclerView.class)
                .getAdapter() != null);
        ProgramStart.settle();
        // The leaderboard text must contain 10, the points the test expects from the award. The
        // full screen text is the failure message.
        assertTrue(ProgramStart.screen(game), ProgramStart.screen(game).contains("10"));
        tabs.getTabAt(2).select();
        ProgramStart.settle();
        // The rules tab must show the learn more text.
        assertNotNull(findText(game.getWindow().getDecorView(), game.getString(R.string.game_rules_learn_more)));
    }
}
