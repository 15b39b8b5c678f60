/*
 * Runs the app's main menu. It loads the music, vibration and sound flags from the MyPrefs
 * preferences, binds to MusicService and also starts it when music is on, sets up ad interstitials
 * and a Google Play Games client, and wires buttons that open the other screens or the two
 * leaderboards. The static misPlaying flag and mServ handle are shared with other activities,
 * which pause and resume the same music service in their own onPause and onResume. Before each
 * screen switch the flag is cleared, so this screen's onPause leaves the music playing across the
 * transition.
 */
package obvovio.com.bookcricketrevive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class HomeScreen extends AppCompatActivity {
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * Shared music state: true means the service is playing from the point of view of whichever
     * activity is in front, and onPause and onResume in each screen flip it only when they
     * actually pause or resume.
     */
    public static boolean misPlaying = true;
    /**
     * Set only by Scon once the bound service connects and cleared on disconnect, so it is null
     * before the first connection; MatchMode reads it too.
     */
    public static MusicService mServ;
    /**
     * Each flag is 1 (the default when the key is absent) for on and 0 for off.
     */
    public static int fMusic, fVibrate, fSounds;
    SharedPreferences sharedpreferences;
    /**
     * Set true as soon as bindService is requested, not when the connection arrives, so
     * doUnbindService unbinds at most once per bind.
     */
    private boolean mIsBound = false;
    GoogleApiClient apiClient;
    Button lead_multi, lead_single;
    /**
     * Static so the same start intent can later be handed to stopService in onBackPressed and
     * onDestroy.
     */
    public static Intent music;
    LinearLayout ll_leader;
    private View alertLayout;
    private LayoutInflater inflater;
    private AlertDialog.Builder alert;
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.enableAutoInterstitial(); //Here Auto interstitials are enabled
        // Asks the ad SDK to leave five activities between automatic interstitials.
        StartAppAd.setAutoInterstitialPreferences(
                new AutoInterstitialPreferences().setActivitiesBetweenAds(5));
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home_screen);

        // MatchMode opens the same preference file and keys, so both screens see the same
        // settings.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        fMusic = sharedpreferences.getInt("music_flag", 1);
        fVibrate = sharedpreferences.getInt("vibration_flag", 1);
        fSounds = sharedpreferences.getInt("game_sounds_flag", 1);
        ll_leader = (LinearLayout)findViewById(R.id.ll_leader);

        // Binding gives mServ for pause and resume calls, and BIND_AUTO_CREATE creates the service
        // even when music is off; startService below is what keeps playback independent of the
        // binding and runs only when the music flag is nonzero.
        doBindService();
        music = new Intent(getApplicationContext(), MusicService.class);
        music.addCategory("Music");
        if (fMusic != 0)
            startService(music);
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle; if Play
        // services cannot connect, the user gets a toast and the menu closes.
        apiClient  =  new GoogleApiClient.Builder( this )
                .addApi( Games.API )
                .addScope( Games.SCOPE_GAMES )
                .enableAutoManage( this,
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull
                                                                   ConnectionResult connectionResult) {
                                Toast.makeText( HomeScreen.this, "fail to connect play services",
                                        Toast.LENGTH_SHORT ).show();
                                finish();
                            }
                        }
                )
                .build();

        Button playSE = (Button) findViewById(R.id.buttonPlay_Single);
        Button playME = (Button) findViewById(R.id.buttonPlay_Multi);
        Button playDe = (Button) findViewById(R.id.buttonPlay_Prize);
        Button LeadB = (Button) findViewById(R.id.button_Leader);
        Button setting = (Button) findViewById(R.id.button_settings);
        Button profile = (Button) findViewById(R.id.button_profile);
        Button terms = (Button) findViewById(R.id.button_terms);
        lead_single = (Button)findViewById(R.id.leader_single) ;
        lead_multi = (Button)findViewById(R.id.leader_multi);

        // Toggles the leaderboard submenu: any state other than VISIBLE becomes VISIBLE, and
        // VISIBLE becomes GONE.
        LeadB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ll_leader.getVisibility()!=View.VISIBLE)
            ll_leader.setVisibility(View.VISIBLE);
                else
                    ll_leader.setVisibility(View.GONE);
            }
        });

        // Every navigation button follows the same steps: hide the submenu, clear misPlaying so
        // this onPause skips pauseMusic, then start the target screen with a fade.
        playSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_leader.setVisibility(View.GONE);
                misPlaying = false;
                Intent main = new Intent(HomeScreen.this, MatchMode.class);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        playDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_leader.setVisibility(View.GONE);
                misPlaying = false;
                Intent main = new Intent(HomeScreen.this, details.class);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        playME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_leader.setVisibility(View.GONE);
                misPlaying = false;
                Intent main = new Intent(HomeScreen.this, OnlineGame.class);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_leader.setVisibility(View.GONE);
                misPlaying = false;
                Intent main = new Intent(HomeScreen.this, Settings.class);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_leader.setVisibility(View.GONE);
                misPlaying = false;
                Intent main = new Intent(HomeScreen.this, Profile.class);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_leader.setVisibility(View.GONE);
                misPlaying = false;
                Intent main = new Intent(HomeScreen.this, terms.class);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lead_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeaderboard_single();
            }
        });
        lead_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeaderboard();
            }
        });
    }

    /**
     * Opens the Play Games leaderboard named by the string resource through the connected
     * apiClient, using request code 0.
     */
    public void showLeaderboard() {
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient,getString(R.string.leaderboard_multiplayer_wins)), 0);
    }

    public void showLeaderboard_single() {
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient,getString(R.string.leaderboard_top_scores)), 0);
    }
    /**
     * Unbinds and stops the music, closes every activity in the task with finishAffinity, then
     * ends the process, so the super call that follows never runs.
     */
    @Override
    public void onBackPressed() {
        doUnbindService();
        stopService(music);
        finishAffinity();
        System.exit(0);
        super.onBackPressed();

    }

    void doBindService() {
        bindService(new Intent(this,MusicService.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        // The guard lets both onBackPressed and onDestroy call this without unbinding twice.
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    private ServiceConnection Scon =new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Casts the binder to MusicService.ServiceBinder to reach the running service
            // instance.
            mServ = ((MusicService.ServiceBinder)binder).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the music service whenever this menu is destroyed, even if other screens were
        // opened from it.
        doUnbindService();
        stopService(music);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mServ can still be null if the connection has not arrived; the catch swallows that or
        // any other failure, leaving misPlaying unchanged.
        try {
            if(fMusic!=0){
                if (misPlaying) {
                    mServ.pauseMusic();
                    misPlaying = false;
                }
            }
        } catch (Exception e) {}

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(fMusic!=0){
                // Coming back from MatchMode, its onPause has already paused and cleared the flag,
                // so this branch resumes the music and sets it true again.
                if (!misPlaying) {
                    mServ.resumeMusic();
                    misPlaying = true;
                }
            }
        } catch (Exception e) {}

    }
}
