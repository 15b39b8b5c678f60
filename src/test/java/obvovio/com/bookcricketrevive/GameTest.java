/*
 * Drives Game activities under Robolectric's paused main looper and checks scores, ball counts,
 * dialogs, saved bests and database writes. Each test reaches a Game the way the app does, through
 * MatchMode, details or HomeScreen, then launches the intent that screen started. shot() fixes the
 * outcome of a ball by leaving one entry in runsAvailable before the click, then advances looper
 * time so the shot's delayed updates run. The assertions treat the run strings "888" as a wicket
 * and "999" as a wide. Host.setUp resets shared statics, the database and the leaderboard before
 * each test.
 */
package obvovio.com.bookcricketrevive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static obvovio.com.bookcricketrevive.Host.*;
import static org.junit.Assert.*;

/** Game: overs and Test matches, the scorecard, batting styles and loft, the competition. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The same file the app's screens read, so tests seed bests here before a Game exists and
        // read them back after it ends.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** The Game that a MatchMode button starts. */
    Game fromMatchMode(int button) throws Exception {
        // setup() brings MatchMode to resumed so its button listeners are live; the click queues a
        // Game intent that launch() then starts.
        MatchMode mode = Robolectric.buildActivity(MatchMode.class).setup().get();
        mode.findViewById(button).performClick();
        return launch(nextStarted(mode));
    }

    /** Waits for the meter's next level, then plays a shot that scores run. */
    static void shot(Game game, String run) {
        idleFor(100);
        // The meter rewrites runsAvailable at each level change (see the meter test), so the list
        // is set and the click made with no looper time between them, leaving run as the only
        // result.
        game.runsAvailable.clear();
        game.runsAvailable.add(run);
        game.findViewById(R.id.button_PlayShot).performClick();
        // 3.5 s of looper time lets the shot's delayed updates, including any end-of-match
        // display, finish before the next shot or assertion.
        idleFor(3500);
    }

    /**
     * Each shot costs 3.6 s of looper time, so 59 shots advance the clock by about 212 s.
     */
    static void shots(Game game, String run, int count) {
        for (int i = 0; i < count; i++)
            shot(game, run);
    }

    /**
     * OverBest starts at 61: the first match's 60 singles must leave it, and the retry's 59
     * singles plus a 6, 65, must replace it.
     */
    @Test
    public void oversMatchEndsWhenBallsRunOutAndSavesBest() throws Exception {
        prefs.edit().putInt("OverBest", 61).commit();
        Game game = fromMatchMode(R.id.button_0vers3);
        shots(game, "1", 59);
        // Still running after 59 balls; ball 60 ends it and shows 10.0, so this match lasts 60
        // balls.
        assertEquals(View.GONE, game.tv_finalscore.getVisibility());
        shot(game, "1");
        assertEquals("Final Score: 60", text(game, R.id.tv_finalScore));
        assertEquals("10.0", text(game, R.id.tv_ballcount));
        assertEquals(View.VISIBLE, game.retry.getVisibility());
        assertEquals(61, prefs.getInt("OverBest", 0));

        game = launch(nextStartedAfter(game, R.id.button_retry));
        shots(game, "1", 59);
        shot(game, "6");
        assertEquals("Final Score: 65", text(game, R.id.tv_finalScore));
        assertEquals(65, prefs.getInt("OverBest", 0));
        game.findViewById(R.id.button_home).performClick();
        assertEquals(HomeScreen.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    static Intent nextStartedAfter(Game game, int button) {
        game.findViewById(button).performClick();
        return nextStarted(game);
    }

    /**
     * Two 4s, then wickets: after four the match goes on, the fifth ends it at 8, which beats the
     * seeded TestBest of 5.
     */
    @Test
    public void testMatchEndsOnlyOnLastWicketAndRetryKeepsModeAndSpeed() throws Exception {
        prefs.edit().putInt("TestBest", 5).commit();
        Game game = fromMatchMode(R.id.button_Wickets5);
        shots(game, "4", 2);
        shots(game, "888", 4);
        assertEquals(View.GONE, game.tv_finalscore.getVisibility());
        shot(game, "888");
        assertEquals("Final Score: 8", text(game, R.id.tv_finalScore));
        assertEquals("Wickets: 5", text(game, R.id.tv_wickets));
        assertEquals(8, prefs.getInt("TestBest", 0));
        // A Test match writes only TestBest; OverBest was never seeded, so it reads its default 0.
        assertEquals(0, prefs.getInt("OverBest", 0));

        // Retry must repeat the mode 1, speed 75 and five wickets that button_Wickets5 chose.
        Intent retry = nextStartedAfter(game, R.id.button_retry);
        assertEquals(1, retry.getIntExtra("Mode", -1));
        assertEquals(75, retry.getIntExtra("speed", -1));
        assertEquals(5, retry.getIntExtra("Wickets", -1));
    }

    /**
     * Balls 4, 6, wicket, 1: Player1 out for 10 off 3, Player2 on 1 off 1, 11 runs from 4 balls,
     * shown as 0.4.
     */
    @Test
    public void scorecardListsDismissedBattersAndTheOneAtTheCrease() throws Exception {
        Game game = fromMatchMode(R.id.button_0vers3);
        shot(game, "4");
        shot(game, "6");
        shot(game, "888");
        Dialog afterWicket = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) afterWicket.findViewById(R.id.tv_SBtotalWickets)).getText().toString().endsWith("1"));
        shot(game, "1");
        game.findViewById(R.id.button_scorecard).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Total Runs: 11", ((TextView) card.findViewById(R.id.tv_SBtotalRuns)).getText().toString());
        assertEquals("Overs: 0.4", ((TextView) card.findViewById(R.id.tv_SBovers)).getText().toString());
        ListView list = card.findViewById(R.id.list_scoreboard);
        assertEquals(3, list.getAdapter().getCount());
        // The last cell is runs*100/balls truncated: 10*100/3 = 333 and 1*100/1 = 100; the two
        // before it are 1 and 1 for Player1's 4 and 6, and 0 and 0 for Player2's single.
        assertEquals(Arrays.asList("Player1", "10", "3", "1", "1", "333"), row(list, 1));
        assertEquals(Arrays.asList("Player2", "1", "1", "0", "0", "100"), row(list, 2));
    }

    static List<String> row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row; each child is cast to TextView,
        // so any other child type throws ClassCastException.
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
        String[] cells = new String[row.getChildCount()];
        for (int i = 0; i < cells.length; i++)
            cells[i] = ((TextView) row.getChildAt(i)).getText().toString();
        return Arrays.asList(cells);
    }

    @Test
    public void battingStylesActAsOneChoiceAndLoftTurnsOnAfterThreePerfectShots() throws Exception {
        Game game = fromMatchMode(R.id.button_0vers3);
        CompoundButton defensive = game.findViewById(R.id.switch_defensive);
        CompoundButton normal = game.findViewById(R.id.switch_Normal);
        CompoundButton aggressive = game.findViewById(R.id.switch_Aggressive);
        // Checking one style unchecks the others and swaps runsAvailable to that style's list.
        defensive.performClick();
        assertTrue(defensive.isChecked());
        assertFalse(normal.isChecked());
        assertEquals(game.def_mode, game.runsAvailable);
        aggressive.performClick();
        assertFalse(defensive.isChecked());
        assertEquals(game.agg_mode, game.runsAvailable);
        // Clicking the checked aggressive switch again unchecks it and falls back to normal rather
        // than leaving no style checked.
        aggressive.performClick();
        assertTrue(normal.isChecked());

        for (int perfect = 0; perfect < 3; perfect++) {
            // The wait for level4 has no upper bound; it relies on the meter cycling back round.
            idleFor(100);
            while (!"level4".equals(game.level_id))
                idleFor(100);
            game.playShot.performClick();
            idleFor(3500);
        }
        assertTrue(game.loft_mode.isChecked());
        idleFor(100);
        // With loft on, level0 offers 0, 1 and 888 and level4 offers only 6, where the meter test
        // shows 0 and 2, 3, 4 in normal play.
        assertEquals("level0", game.level_id);
        assertEquals(Arrays.asList("0", "1", "888"), game.runsAvailable);
        while (!"level4".equals(game.level_id))
            idleFor(100);
        assertEquals(Arrays.asList("6"), game.runsAvailable);
        int before = game.Score;
        game.playShot.performClick();
        idleFor(3500);
        assertEquals(before + 6, game.Score);
        // One lofted shot scores exactly 6 and turns loft off again.
        assertFalse(game.loft_mode.isChecked());
    }

    /**
     * The competition best is a string at users/<key>/<key>: seeded 5, a 6 raises it, a later 4
     * leaves it at 6; matches_won stays 2.
     */
    @Test
    public void competitionRaisesBestOnlyWhenBeatenAndSubmitsScore() throws Exception {
        db("users").child(ME_KEY).child(ME_KEY).setValue("5");
        db("users").child(ME_KEY).child("matches_won").setValue("2");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.buttonPlay_Prize).performClick();
        details details = launch(nextStarted(home));
        details.findViewById(R.id.button_start_match).performClick();
        Game game = launch(nextStarted(details));
        shot(game, "6");
        shot(game, "888");
        shot(game, "888");
        // A 6 and two wickets end this match at 6, so it stops on the second wicket.
        assertEquals("Final Score: 6", text(game, R.id.tv_finalScore));
        assertEquals("6", read("users/" + ME_KEY + "/" + ME_KEY));
        assertEquals("2", read("users/" + ME_KEY + "/matches_won"));
        // Games.Leaderboards keeps submitted scores in its static best map, read back as the
        // intent's best_score extra.
        assertEquals(6, Games.Leaderboards.getLeaderboardIntent(null, "top_scores").getLongExtra("best_score", -1));

        game = launch(nextStartedAfter(game, R.id.button_retry));
        shot(game, "4");
        shot(game, "888");
        shot(game, "888");
        assertEquals("6", read("users/" + ME_KEY + "/" + ME_KEY));
    }

    /**
     * 13 singles are 13 balls, 2.1 overs; the wide adds a run, 14, but no ball, so 2.1 stays; the
     * 2 makes 16 off 14 balls, 2.2, leaving 60 - 14 = 46.
     */
    @Test
    public void wideAddsOneRunAndNoBallAndOversShowBallsOfTheOver() throws Exception {
        Game game = fromMatchMode(R.id.button_0vers3);
        shots(game, "1", 13);
        shot(game, "999");
        assertEquals("14 / 0", text(game, R.id.tv_score));
        assertEquals("2.1", text(game, R.id.tv_ballcount));
        shot(game, "2");
        assertEquals("16 / 0", text(game, R.id.tv_score));
        assertEquals("2.2", text(game, R.id.tv_ballcount));
        assertEquals(60 - 14, game.ballsRemaining);
        // The over text lists each delivery of the current over, the wide as Wd, with two spaces
        // between.
        assertEquals("This Over:  1  Wd  2", text(game, R.id.tv_thisOver));
    }

    /**
     * Two singles, a wicket, 26 singles, then a wicket: 30 balls and 28 runs.
     */
    @Test
    public void wicketOnLastBallEndsWithoutBetweenBattersScorecard() throws Exception {
        details details = Robolectric.buildActivity(details.class).setup().get();
        details.findViewById(R.id.button_start_match).performClick();
        Game game = launch(nextStarted(details));
        shots(game, "1", 2);
        shot(game, "888");
        shots(game, "1", 26);
        // Counting shown dialogs just before the last ball means a between-batters dialog from the
        // closing wicket would raise the count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shot(game, "888");
        assertEquals("Final Score: 28", text(game, R.id.tv_finalScore));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void meterHandsEachLevelItsListAtTheGivenSpeed() throws Exception {
        // button_0vers10 gives speed 50, so each 50 ms tick moves the meter one level.
        Game game = fromMatchMode(R.id.button_0vers10);
        StringBuilder shown = new StringBuilder();
        for (int tick = 0; tick < 8; tick++) {
            idleFor(50);
            shown.append(game.level_id.substring(5));
            if (tick == 0)
                assertEquals(Arrays.asList("0"), game.runsAvailable);
            if (tick == 4)
                assertEquals(Arrays.asList("2", "3", "4"), game.runsAvailable);
        }
        // Seven levels, 0 to 6, in turn, then back to 0 on the eighth tick.
        assertEquals("01234560", shown.toString());
    }
}
