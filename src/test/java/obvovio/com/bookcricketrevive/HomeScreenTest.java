/*
 * Starts HomeScreen under Robolectric and follows its menu into Settings, MatchMode, the
 * leaderboards, Profile and terms, checking views, saved preferences and the intents each screen
 * starts. Host.setUp returns the MusicService it registered for binding; tests compare it with
 * HomeScreen.mServ and inspect its MediaPlayer directly. Robolectric only records a started
 * service, so startedMusic finds the start intent and one test delivers it by hand.
 */
package obvovio.com.bookcricketrevive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

import static obvovio.com.bookcricketrevive.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, HomeScreen, and the screens its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The instance Host registered for binding, so whatever HomeScreen binds is this object.
     */
    MusicService service;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        service = Host.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    HomeScreen start() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Runs work HomeScreen posted to the main looper during start-up.
        idle();
        return home;
    }

    /**
     * Host.setUp sets mServ to null, so finding the service there shows HomeScreen bound it.
     */
    @Test
    public void startOpensMenuAndStartsAndBindsMusic() {
        HomeScreen home = start();
        for (int id : new int[]{R.id.buttonPlay_Single, R.id.buttonPlay_Multi, R.id.buttonPlay_Prize,
                R.id.button_Leader, R.id.button_settings, R.id.button_profile, R.id.button_terms})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        assertEquals(MusicService.class.getName(), startedMusic(home).getComponent().getClassName());
        assertSame(service, HomeScreen.mServ);
        assertNotNull(home.apiClient);
    }

    @Test
    public void musicOffIsBoundButNotStarted() {
        // A flag of 0 stops the music start but not the bind, so mServ is still set.
        prefs.edit().putInt("music_flag", 0).commit();
        HomeScreen home = start();
        assertNull(startedMusic(home));
        assertSame(service, HomeScreen.mServ);
    }

    @Test
    public void musicPausesAndResumesAcrossScreensAndStopsOnBack() {
        HomeScreen home = start();
        // Delivering the recorded start by hand makes the player actually play.
        service.onStartCommand(startedMusic(home), 0, 1);
        assertTrue(service.mPlayer.isPlaying());

        home.findViewById(R.id.button_settings).performClick();
        ActivityController<Settings> settings =
                Robolectric.buildActivity(Settings.class, nextStarted(home)).setup();
        assertTrue(service.mPlayer.isPlaying());
        // Pausing Settings pauses the shared player and resuming starts it again.
        settings.pause();
        assertFalse(service.mPlayer.isPlaying());
        settings.resume();
        assertTrue(service.mPlayer.isPlaying());

        SecurityManager previous = System.getSecurityManager();
        // Back calls System.exit; this manager turns the exit into an exception carrying its
        // status so the JVM survives, and allows every other check, including restoring the old
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onBackPressed();
            fail("Back should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so a failed assertion cannot leave exits blocked for later
            // tests.
            System.setSecurityManager(previous);
        }
        // These hold after exit threw, so stopping and unbinding the service and finishing the
        // activity all happen before the exit call.
        assertEquals(MusicService.class.getName(),
                shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(home.getApplication()).getUnboundServiceConnections().size() > 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsSaveWritesFlagsAndCancelWritesNone() throws Exception {
        // Only vibration is seeded off; music and sounds, with no flag stored, show checked.
        prefs.edit().putInt("vibration_flag", 0).commit();
        HomeScreen home = start();
        home.findViewById(R.id.button_settings).performClick();
        Settings settings = launch(nextStarted(home));
        CheckBox music = settings.findViewById(R.id.chck_music);
        CheckBox vibration = settings.findViewById(R.id.chck_vibration);
        CheckBox sounds = settings.findViewById(R.id.chck_sounds);
        assertTrue(music.isChecked());
        assertFalse(vibration.isChecked());
        assertTrue(sounds.isChecked());

        music.setChecked(false);
        // Cancel returns home without writing, so music_flag stays absent despite the unchecked
        // box.
        settings.findViewById(R.id.button_cancel).performClick();
        assertFalse(prefs.contains("music_flag"));
        assertEquals(HomeScreen.class.getName(), nextStarted(settings).getComponent().getClassName());

        settings = launch(new Intent(home, Settings.class));
        ((CheckBox) settings.findViewById(R.id.chck_music)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.chck_vibration)).setChecked(true);
        // Save writes all three flags as 0 or 1, the untouched sounds box as 1, then finishes and
        // returns home.
        settings.findViewById(R.id.button_save).performClick();
        assertEquals(0, prefs.getInt("music_flag", -1));
        assertEquals(1, prefs.getInt("vibration_flag", -1));
        assertEquals(1, prefs.getInt("game_sounds_flag", -1));
        assertTrue(settings.isFinishing());
        assertEquals(HomeScreen.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void matchModeShowsBestsSwitchesPanelsAndStartsGame() throws Exception {
        prefs.edit().putInt("OverBest", 12).putInt("TestBest", 34).commit();
        HomeScreen home = start();
        home.findViewById(R.id.buttonPlay_Single).performClick();
        MatchMode mode = launch(nextStarted(home));
        assertEquals("Overs Best: 12", ((TextView) mode.findViewById(R.id.tv_OdiBest)).getText().toString());
        assertEquals("Test Best: 34", ((TextView) mode.findViewById(R.id.tv_TestBest)).getText().toString());

        // Each mode button shows its own panel and hides the other.
        mode.findViewById(R.id.button_Test).performClick();
        assertEquals(View.VISIBLE, mode.findViewById(R.id.ll_test).getVisibility());
        assertEquals(View.GONE, mode.findViewById(R.id.ll_overs).getVisibility());
        mode.findViewById(R.id.button_Wickets5).performClick();
        // Test mode is 1 with a wicket count and speed 75; overs mode below is 0 with an over
        // count and speed 50.
        Intent game = nextStarted(mode);
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("Mode", -1));
        assertEquals(5, game.getIntExtra("Wickets", -1));
        assertEquals(75, game.getIntExtra("speed", -1));

        mode.findViewById(R.id.button_ODI).performClick();
        assertEquals(View.VISIBLE, mode.findViewById(R.id.ll_overs).getVisibility());
        assertEquals(View.GONE, mode.findViewById(R.id.ll_test).getVisibility());
        mode.findViewById(R.id.button_0vers10).performClick();
        game = nextStarted(mode);
        assertEquals(0, game.getIntExtra("Mode", -1));
        assertEquals(10, game.getIntExtra("Overs", -1));
        assertEquals(50, game.getIntExtra("speed", -1));
    }

    @Test
    public void leaderboardPanelTogglesAndOpensBothBoards() {
        HomeScreen home = start();
        // Hidden at start; each button_Leader click flips it.
        View panel = home.findViewById(R.id.ll_leader);
        assertEquals(View.GONE, panel.getVisibility());
        home.findViewById(R.id.button_Leader).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        home.findViewById(R.id.leader_single).performClick();
        assertEquals("top_scores", nextStarted(home).getStringExtra("leaderboard_id"));
        home.findViewById(R.id.leader_multi).performClick();
        assertEquals("multiplayer_wins", nextStarted(home).getStringExtra("leaderboard_id"));

        home.findViewById(R.id.button_Leader).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void profileShowsAccountAndStatsFromDatabase() throws Exception {
        // The best sits under the user's own key inside users/<key>; the idle() after launch lets
        // the database deliver these values.
        db("users").child(ME_KEY).child(ME_KEY).setValue("42");
        db("users").child(ME_KEY).child("matches_played").setValue("7");
        db("users").child(ME_KEY).child("matches_won").setValue("3");
        HomeScreen home = start();
        home.findViewById(R.id.button_profile).performClick();
        Profile profile = launch(nextStarted(home));
        idle();
        // Name and email come from the system properties Host.setUp sets.
        assertEquals("Me", text(profile, R.id.tv_displayName));
        assertEquals(ME, text(profile, R.id.tv_Email));
        assertEquals("Best Score: 42", text(profile, R.id.tv_Best_Score));
        assertEquals("Matches played: 7", text(profile, R.id.tv_Matches_played));
        assertEquals("Matches won: 3", text(profile, R.id.tv_Matches_won));

        profile.findViewById(R.id.button_back).performClick();
        assertEquals(HomeScreen.class.getName(), nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void termsOpensWithItsText() throws Exception {
        HomeScreen home = start();
        home.findViewById(R.id.button_terms).performClick();
        terms screen = launch(nextStarted(home));
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The layout root is content's first child and the text is that root's first child; a
        // change to activity_terms breaks this lookup.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(screen.getString(R.string.terms_text), text.getText().toString());
    }

    /** The start (not the bind) of the music service, which the device would deliver. */
    static Intent startedMusic(HomeScreen home) {
        // Binding records no start, so only a start carrying the Music category matches; null when
        // music was never started.
        for (Intent intent : shadowOf(home.getApplication()).getAllStartedServices())
            if (intent.hasCategory("Music"))
                return intent;
        return null;
    }
}
