/*
 * Supplies what each Robolectric test needs from a device: the signed-in user as system
 * properties, playable media, and a MusicService registered for binding. It also resets statics
 * that survive between tests, namely HomeScreen's music fields, the cached FirebaseDatabase
 * instance and the leaderboard's stored bests. The other helpers read and count database
 * listeners, drive the main looper, and turn started intents into running activities.
 */
package obvovio.com.bookcricketrevive;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app and Robolectric does not by itself: the signed-in account, media
 * for MediaPlayer, the bound MusicService; and, for each test, a fresh database and leaderboard.
 */
class Host {
    /**
     * Each key is its email with the dot turned into '@'.
     */
    static final String ME = "me@x.com", ME_KEY = "me@x@com", OTHER_KEY = "other@y@com";

    static MusicService setUp() throws Exception {
        System.setProperty("firebase.user.email", ME);
        System.setProperty("firebase.user.name", "Me");
        // Every data source reports 500 ms length and no preparation delay, so MediaPlayer.create
        // in MusicService works under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        // bindService for MusicService then connects with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        HomeScreen.misPlaying = true;
        HomeScreen.mServ = null;
        // Clearing the cached instance gives the next getInstance() an empty database.
        field(FirebaseDatabase.class, "instance").set(null, null);
        ((Map<?, ?>) field(Games.Leaderboards.class, "best").get(null)).clear();
        return service;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** The value at path once the looper has delivered what is pending. */
    static String read(String path) {
        // One-element array so the anonymous listener can hand back its value.
        final String[] value = {null};
        ValueEventListener listener = db(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Any stored value comes back as its String.valueOf form; a missing node gives
                // null.
                value[0] = snapshot.exists() ? String.valueOf(snapshot.getValue(Object.class)) : null;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Removing the listener keeps it out of the count listeners() reports.
        db(path).removeEventListener(listener);
        return value[0];
    }

    /** How many listeners the database holds. */
    static int listeners() throws Exception {
        return ((java.util.List<?>) field(FirebaseDatabase.class, "registrations").get(FirebaseDatabase.getInstance())).size();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the looper clock, running everything that falls due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as the device would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws Exception {
        // The class comes from the intent, so the caller's T must match it or the assignment
        // throws ClassCastException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
