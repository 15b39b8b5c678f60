/*
 * Covers matchmaking between lobbies, the online match's writes to the play area, the winners that
 * OnlineResults and Results compute, and the cleanup each results screen does on leaving. Another
 * player is played either by changing firebase.user.email before opening a second lobby or by
 * writing that player's entries straight into the database. Started activities from every screen
 * come out of one shared queue, which startedSession drains.
 */
package obvovio.com.bookcricketrevive;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static obvovio.com.bookcricketrevive.GameTest.shot;
import static obvovio.com.bookcricketrevive.Host.*;
import static org.junit.Assert.*;

/** Online matchmaking, the online match, its results, and the Results screen. The other
 * player's device is played by a second lobby or by the test's own writes to the database. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * A two-player match id: player1's key followed by player2's.
     */
    static final String MATCH = ME_KEY + OTHER_KEY;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    OnlineGame openLobby() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.buttonPlay_Multi).performClick();
        OnlineGame lobby = launch(nextStarted(home));
        idle();
        return lobby;
    }

    static Intent startedSession(OnlineGame lobby) {
        // Skips intents for other screens; every call consumes what it reads, and null means the
        // queue is empty.
        for (Intent intent; (intent = nextStarted(lobby)) != null; )
            if (intent.getComponent().getClassName().equals(OnlineSessionDetails.class.getName()))
                return intent;
        return null;
    }

    @Test
    public void twoLobbiesBothStartTheSessionWhenOneClaimsTheOthersRoom() throws Exception {
        openLobby();
        // A lone lobby lists itself as a receiver and opens its own room, 0 in its own slot.
        assertEquals("1", read("receiver/" + ME_KEY));
        assertEquals("0", read("rooms/" + ME_KEY + "/" + ME_KEY));
        System.setProperty("firebase.user.email", "other@y.com");
        OnlineGame joiner = openLobby();
        // Refresh picks a receiver at random, the joiner itself among them: a bounded number of tries.
        for (int tries = 0; !"1".equals(read("rooms/" + ME_KEY + "/" + ME_KEY)) && tries < 60; tries++) {
            joiner.findViewById(R.id.btn_Refresh).performClick();
            idle();
        }
        // Both lobbies start a session; both starts share the app's one queue, so both are read
        // via the joiner.
        for (int player = 0; player < 2; player++) {
            Intent session = startedSession(joiner);
            assertEquals(ME_KEY, session.getStringExtra("player1"));
            assertEquals(OTHER_KEY, session.getStringExtra("player2"));
        }
        assertEquals("1", read("playing/" + ME_KEY));
        assertEquals("1", read("playing/" + OTHER_KEY));
        assertNull(read("online/" + ME_KEY));
        assertNull(read("online/" + OTHER_KEY));
        // Both lobbies are done with the database: no listener of theirs is left to act again.
        assertEquals(0, listeners());
    }

    @Test
    public void ofTwoPlayersClaimingOneRoomAtOnceOnlyTheFirstGetsIt() throws Exception {
        openLobby();
        // Each lobby opens as the only receiver, so it picks itself and waits.
        db("receiver").child(ME_KEY).removeValue();
        System.setProperty("firebase.user.email", "other@y.com");
        OnlineGame first = openLobby();
        db("receiver").child(OTHER_KEY).removeValue();
        System.setProperty("firebase.user.email", "third@z.com");
        OnlineGame second = openLobby();
        db("receiver").child("third@z@com").removeValue();
        // Only ME_KEY's room is on offer, so both refreshes in one looper turn go for it.
        db("receiver").child(ME_KEY).setValue("1");
        idle();
        first.findViewById(R.id.btn_Refresh).performClick();
        second.findViewById(R.id.btn_Refresh).performClick();
        idle();
        // OTHER_KEY clicked first and holds player2.
        assertEquals(OTHER_KEY, read("rooms/" + ME_KEY + "/player2"));
        // Two starts, one per lobby in the match, both naming OTHER_KEY; the third user gets none.
        for (int player = 0; player < 2; player++)
            assertEquals(OTHER_KEY, startedSession(first).getStringExtra("player2"));
        assertNull(startedSession(first));
        assertNull(read("playing/third@z@com"));
    }

    @Test
    public void lobbyListsItselfAgainAfterASelectorRoundAndStopsWhenClosed() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.buttonPlay_Multi).performClick();
        ActivityController<OnlineGame> lobby = Robolectric.buildActivity(OnlineGame.class, nextStarted(home)).setup();
        // Up to 40 rounds of 4 s, 160 s in all, until the role text reads selector.
        for (int round = 0; round < 40 && !"selector".equals(text(lobby.get(), R.id.tv_online)); round++)
            idleFor(4000);
        assertNull(read("receiver/" + ME_KEY));
        db("receiver").child(ME_KEY).setValue("1");
        assertEquals("1", read("receiver/" + ME_KEY));

        // After destroy the role text is blanked and 8 s pass; any timer still updating the view
        // would change it.
        lobby.pause().stop().destroy();
        TextView role = lobby.get().findViewById(R.id.tv_online);
        role.setText("");
        idleFor(8000);
        assertEquals("", role.getText().toString());
        assertEquals(0, listeners());
    }

    @Test
    public void onlineMatchWritesPlayAreaAndScoreThenOpensResults() throws Exception {
        // A best of 100 shows whether the online score of 4 touches it.
        db("users").child(ME_KEY).child(ME_KEY).setValue("100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSessionDetails.class);
        intent.putExtra("player1", ME_KEY);
        intent.putExtra("player2", OTHER_KEY);
        OnlineSessionDetails details = Robolectric.buildActivity(OnlineSessionDetails.class, intent).setup().get();
        assertEquals(ME_KEY, read("play area/" + MATCH + "/player1"));
        assertEquals(OTHER_KEY, read("play area/" + MATCH + "/player2"));
        assertEquals("playing", read("play area/" + MATCH + "/" + OTHER_KEY));
        assertEquals("will be announced soon", read("play area/" + MATCH + "/winner"));

        Game game = launch(nextStarted(details));
        assertEquals("playing", read("play area/" + MATCH + "/" + ME_KEY));
        shot(game, "4");
        shot(game, "888");
        shot(game, "888");
        // 4 and two wickets end the innings; the score goes to this player's play-area slot and
        // retry stays hidden.
        assertEquals("4", read("play area/" + MATCH + "/" + ME_KEY));
        assertEquals("100", read("users/" + ME_KEY + "/" + ME_KEY));
        assertEquals(View.GONE, game.retry.getVisibility());
        Intent results = nextStarted(game);
        assertEquals(OnlineResults.class.getName(), results.getComponent().getClassName());
        assertEquals(MATCH, results.getStringExtra("match_id"));
    }

    @Test
    public void onlineResultsWritesWinnerOnceBothAreInAndHomeCleansUp() throws Exception {
        // The opponent still playing keeps the winner pending.
        db("play area").child(MATCH).child("player1").setValue(ME_KEY);
        db("play area").child(MATCH).child("player2").setValue(OTHER_KEY);
        db("play area").child(MATCH).child(ME_KEY).setValue("40");
        db("play area").child(MATCH).child(OTHER_KEY).setValue("playing");
        db("play area").child(MATCH).child("winner").setValue("will be announced soon");
        db("playing").child(ME_KEY).setValue("1");
        db("rooms").child(ME_KEY).child(ME_KEY).setValue("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineResults.class);
        intent.putExtra("match_id", MATCH);
        OnlineResults results = Robolectric.buildActivity(OnlineResults.class, intent).setup().get();
        idle();
        assertEquals("40", text(results, R.id.tv_player1_score));
        assertEquals("Winner: will be announced soon", text(results, R.id.tv_winner));

        // 40 beats 30, so ME_KEY is written as winner.
        db("play area").child(MATCH).child(OTHER_KEY).setValue("30");
        idle();
        assertEquals(ME_KEY, read("play area/" + MATCH + "/winner"));
        assertEquals("Winner: " + ME_KEY, text(results, R.id.tv_winner));
        assertEquals(View.VISIBLE, results.findViewById(R.id.btn_Home).getVisibility());

        // Home deletes this user's playing flag, room and the whole match.
        results.findViewById(R.id.btn_Home).performClick();
        idle();
        assertNull(read("playing/" + ME_KEY));
        assertNull(read("rooms/" + ME_KEY));
        assertNull(read("play area/" + MATCH));
        assertEquals(HomeScreen.class.getName(), nextStarted(results).getComponent().getClassName());
    }

    @Test
    public void resultsOfFourCountOneWhoLeftAndNameEveryTopScorer() throws Exception {
        // Each name maps to a key holding that player's score or status; while Opp plays no winner
        // is written, and Opp3's left holds nothing up.
        db("play area").child("m2").child(ME_KEY).setValue("40");
        for (String name : Arrays.asList("Opp", "Opp3", "Opp4"))
            db("play area").child("m2").child(name).setValue(name + "@key");
        db("play area/m2/Opp@key").setValue("playing");
        db("play area/m2/Opp3@key").setValue("left");
        db("play area/m2/Opp4@key").setValue("20");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Results.class);
        intent.putExtra("match_id", "m2");
        intent.putStringArrayListExtra("opponents", new ArrayList<>(Arrays.asList("Opp", "Opp3", "Opp4")));
        intent.putExtra("player1", "Me");
        Results results = Robolectric.buildActivity(Results.class, intent).setup().get();
        idle();
        assertNull(read("play area/m2/winner"));

        db("play area/m2/Opp@key").setValue("40");
        idle();
        // Opp's 40 ties Me's 40, so both names are written, joined by a newline; Opp4's 20 loses.
        assertEquals("Me\nOpp", read("play area/m2/winner"));
        assertEquals("Me\nOpp", text(results, R.id.tv_show_winner));
        results.findViewById(R.id.btn_results_home).performClick();
        idle();
        assertNull(read("play area/m2"));
        assertEquals(HomeScreen.class.getName(), nextStarted(results).getComponent().getClassName());
    }

    @Test
    public void resultsShowsScoresChatAndWinnerAndCountsTheWin() throws Exception {
        // Me's score sits under the signed-in key; the name Me is used for its chat slot Me_msg.
        db("play area").child("m1").child(ME_KEY).setValue("40");
        db("play area").child("m1").child("Opp").setValue(OTHER_KEY);
        db("play area").child("m1").child(OTHER_KEY).setValue("playing");
        db("play area").child("m1").child("Opp_msg").setValue("good luck");
        db("users").child(ME_KEY).child("matches_won").setValue("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Results.class);
        intent.putExtra("match_id", "m1");
        intent.putStringArrayListExtra("opponents", new ArrayList<>(Arrays.asList("Opp")));
        intent.putExtra("player1", "Me");
        Results results = Robolectric.buildActivity(Results.class, intent).setup().get();
        idle();
        assertEquals("Me : 40", text(results, R.id.tv_score1));
        assertEquals("Opp : good luck", text(results, R.id.tv_Rmsg));
        results.findViewById(R.id.button_Rchat).performClick();
        ((EditText) results.findViewById(R.id.editText_Rchat)).setText("thanks");
        results.findViewById(R.id.buttonRSend).performClick();
        assertEquals("thanks", read("play area/m1/Me_msg"));

        // 40 beats 30: matches_won goes from 2 to 3 and 3 goes to multiplayer_wins.
        db("play area").child("m1").child(OTHER_KEY).setValue("30");
        idle();
        assertEquals("Opp : 30", text(results, R.id.tv_score2));
        assertEquals("Me", text(results, R.id.tv_show_winner));
        assertEquals("You\nWon", text(results, R.id.tv_show_result));
        assertEquals("3", read("users/" + ME_KEY + "/matches_won"));
        assertEquals(3, Games.Leaderboards.getLeaderboardIntent(null, "multiplayer_wins").getLongExtra("best_score", -1));

        // The match is deleted before OnlineGame starts.
        results.findViewById(R.id.btn_results_online).performClick();
        idle();
        assertNull(read("play area/m1"));
        assertEquals(OnlineGame.class.getName(), nextStarted(results).getComponent().getClassName());
    }
}
