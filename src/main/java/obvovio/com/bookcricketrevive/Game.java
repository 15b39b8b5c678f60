/*
 * Runs a single book-cricket innings: a timing meter cycles through level images, and a tap on the
 * shot button freezes it and draws a random outcome from the run list tied to the shown level.
 * updateRuns, updateView and displayGif turn each outcome into sounds, an animation and counter
 * updates. After a 3500 ms delay, the flow re-arms the meter and runs the over and innings-end
 * checks (check_balls, checkWicket). Batsman rows build up in tempList for the scorecard dialog.
 * At innings end, updateFinalScore saves local bests in SharedPreferences and, depending on the
 * launch extras, a Firebase best, a Play Games leaderboard entry and a multiplayer score.
 */
package obvovio.com.bookcricketrevive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class Game extends AppCompatActivity {

    /**
     * Score is the team total. currentRuns, currentBallsPlayed, currentFours and currentSixers
     * belong to the batsman at the crease and are reset by addToBoard. totalWkFlag becomes 1 once
     * every wicket is down, so that openScoreCard stops adding a live-batsman row.
     */
    int Score = 0, ballsRemaining = 12, ballsFinished = 0, currentRuns = 0, currentBallsPlayed = 0, currentFours = 0, currentSixers = 0, totalWkFlag = 0;
    /**
     * previousRuns holds the "This Over" text for the over in progress and is reset by check_balls
     * at each over end. levels holds the meter's drawable names, and level_id is the one on show.
     */
    String previousRuns = "This Over:", runStr, StrikeRate, OversFinished, levels[], level_id, uEmail;
    Handler handler;
    /**
     * The preference flags mean "enabled" when nonzero. level_selected set to 1 stops the meter
     * loop. A nonzero Mode selects the 90-over mode, and nonzero Competetion and Multiplayer come
     * from the launch extras.
     */
    int Overs, totalWickets, Mode, id, level_selected, level_num, scoredRun, play_gameSound, fSounds, fMusic, fOverBest, fTestBest, fVibrate, Competetion = 0, Multiplayer = 0;
    MediaPlayer mPlayer, mPlayer_runs;
    Vibrator vibrate;
    TextView tvScore, tvballsRemaining, thisOver, tv_finalscore, tv_wickets, totalSBRuns, totalSBWickets, totalSBOvers;
    Button playShot, retry, meter, Home, scorecard, time_shot, skip_instructions;
    ImageView scoreboard;
    LinearLayout ll_score_details;
    Switch defensive, normal, aggressive;
    ToggleButton loft_mode;
    GifImageView gif;
    /**
     * runsAvailable is the list a shot draws from; every other list here is a source copied into
     * it. Because the draw is uniform by index, a repeated value in a source list raises that
     * value's odds.
     */
    ArrayList<String> runsAvailable, def_mode, normal_mode, agg_mode, level0, level1, level2, level3, level4, level5, level6, level7, power0, power1, power2, power3, power4, power5, power6, power7;
    AlertDialog.Builder alertDialogBuilder2;
    AlertDialog alertDialog2;
    private View alertLayout, alertLayout2;
    private LayoutInflater inflater, inflater2;

    //firebase initial definations.........................................................................................
    //join rooms
    private DatabaseReference Rooms;


    //store matches
    private DatabaseReference playing;


    SharedPreferences sharedpreferences;

    private FirebaseDatabase database;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private DatabaseReference myRef, playArea;

    private GoogleApiClient apiClient;

    /**
     * perfect_count counts level4 shots since the last wicket or lofted shot. trans_time is the
     * meter's frame interval in milliseconds and can be overridden by the "speed" extra.
     */
    private int perfect_count = 0, trans_time = 100;

    //........................................................................................................................


    private AdView mAdView;
    /**
     * These are the keys of each scorecard row map passed to ListScoreAdapter; tempList's first
     * row maps them to the column titles.
     */
    static final String NAME = "Name";
    static final String RUNS = "Runs";
    static final String BALLS = "Balls";
    static final String FOURCOUNT = "Fours";
    static final String SIXCOUNT = "Sixers";
    static final String SRATE = "SRate";


    int wicketsLost = 0;
    String match_id = "default";
    /**
     * tempList keeps the header row plus one row per dismissed batsman. dataList is rebuilt from
     * it every time the scorecard opens, so callers clear dataList first.
     */
    ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);

        //instructions..................................................................................................
        inflater2 = getLayoutInflater();
        // The layout must be inflated before show_instructions, which looks up its views in
        // alertLayout2.
        alertLayout2 = inflater2.inflate(R.layout.game_instructions, null);

        show_instructions();
        //..............................................................................................................

        //music stuff
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A missing preference defaults to 1 (on) for the three feature flags and to 0 for the two
        // best scores.
        fMusic = sharedpreferences.getInt("music_flag", 1);
        fVibrate = sharedpreferences.getInt("vibration_flag", 1);
        fSounds = sharedpreferences.getInt("game_sounds_flag", 1);
        fOverBest = sharedpreferences.getInt("OverBest", 0);
        fTestBest = sharedpreferences.getInt("TestBest", 0);


        ll_score_details = (LinearLayout) findViewById(R.id.ll_score_details);
        vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //firebase settings
        database = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        // Firebase database keys cannot contain '.', so the email with dots replaced by '@' serves
        // as the key under both "users" and "playing". This line needs a signed-in user.
        uEmail = user.getEmail().replace('.', '@');
        myRef = database.getReference("users").child(uEmail).child(uEmail);
        playing = database.getReference("playing").child(uEmail);

        handler = new Handler();
        levels = getResources().getStringArray(R.array.levels);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Bundle extras = getIntent().getExtras();
        // Extras the launching intent leaves out read as 0 (null for playAreaId), except speed,
        // which keeps the default 100 ms. The intent must carry an extras bundle.
        Overs = extras.getInt("Overs");
        totalWickets = extras.getInt("Wickets");
        Mode = extras.getInt("Mode");
        Competetion = extras.getInt("competetion");
        match_id = extras.getString("playAreaId");
        Multiplayer = extras.getInt("multiplayer");
        trans_time = extras.getInt("speed", trans_time);

        // The Games client exists only in competition games; updateFinalScore submits the
        // leaderboard score through it. enableAutoManage ties its connection to this activity, and
        // a failed connection closes the game.
        if (Competetion != 0) {
            //setup google play api
            apiClient = new GoogleApiClient.Builder(Game.this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .enableAutoManage(Game.this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            Toast.makeText(Game.this, "fail to connect play services", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }).build();
        }

        // In this mode the innings is 90 overs, so 540 balls. check_balls refills the count at
        // zero, so only wickets end this innings.
        if (Mode != 0)
            Overs = 90;

        ballsRemaining = Overs * 6;


        // The overs string is whole overs, a dot, then the balls into the next over: ballsFinished
        // 14 gives "2.2", and at start it gives "0.0".
        OversFinished = String.valueOf(ballsFinished / 6) + "." + String.valueOf(ballsFinished % 6);
        gif = (GifImageView) findViewById(R.id.gif_book);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvballsRemaining = (TextView) findViewById(R.id.tv_ballcount);
        tv_finalscore = (TextView) findViewById(R.id.tv_finalScore);
        tv_wickets = (TextView) findViewById(R.id.tv_wickets);
        scoreboard = (ImageView) findViewById(R.id.iv_scoreboard);
        time_shot = (Button) findViewById(R.id.btn_time);
        tvballsRemaining.setText(OversFinished);
        defensive = (Switch) findViewById(R.id.switch_defensive);
        normal = (Switch) findViewById(R.id.switch_Normal);
        aggressive = (Switch) findViewById(R.id.switch_Aggressive);
        loft_mode = (ToggleButton) findViewById(R.id.toggle_power);
        loft_mode.setChecked(false);
        defensive.setChecked(false);
        normal.setChecked(true);
        aggressive.setChecked(false);

        mPlayer = MediaPlayer.create(this, R.raw.bat_hit);

        // The order matters: BuildArrays points runsAvailable at a copy of normal_mode, then
        // Build_Level_Array replaces it with a copy of level0. After that, the meter's first tick
        // picks the list for the level on show.
        BuildArrays();
        Build_Level_Array();


        // The header row stays at index 0 of tempList, so every scorecard opens with the column
        // titles above the batsmen.
        HashMap<String, String> map = new HashMap<>();
        map.put(NAME, " ");
        map.put(RUNS, "R");
        map.put(BALLS, "B");
        map.put(FOURCOUNT, "4s");
        map.put(SIXCOUNT, "6s");
        map.put(SRATE, "SR");
        tempList.add(map);

        playShot = (Button) findViewById(R.id.button_PlayShot);
        retry = (Button) findViewById(R.id.button_retry);
        Home = (Button) findViewById(R.id.button_home);
        meter = (Button) findViewById(R.id.meter);
        scorecard = (Button) findViewById(R.id.button_scorecard);

        //show shot buttons...
        Display_ShotButtons();


        // A tap sets level_selected to 1, so the pending meter tick does not re-post and level_id
        // stays at the level on show. The outcome is then a uniform pick from runsAvailable. For
        // example, at level3 the list is 1, 2, 3 and 888, each with odds 1 in 4.
        playShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fSounds != 0)
                    mPlayer.start();
                if (fVibrate != 0)
                    vibrate.vibrate(100);
                level_selected = 1;

                //increase the count of selecting perfect timing shot
                if (level_id.equalsIgnoreCase("level4")) {
                    perfect_count = perfect_count + 1;
                }

                if (loft_mode.isChecked()) {

                    // Zeroing the count here means the next Display_ShotButtons unchecks and
                    // disables loft mode. A lofted shot therefore lasts one ball, and three more
                    // level4 shots are needed to unlock it again.
                    perfect_count = 0;

                }


                Random rand = new Random();
                int run = rand.nextInt(runsAvailable.size());
                // Besides run values, the lists hold two codes that updateRuns handles: 888 is a
                // wicket and 999 is a wide.
                scoredRun = Integer.valueOf(runsAvailable.get(run));
                updateRuns(scoredRun);

            }
        });
        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before HomeScreen starts, in the same way as onBackPressed.
                HomeScreen.misPlaying = false;
                Intent i = new Intent(Game.this, HomeScreen.class);
                startActivity(i);
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are reset, then a new Game starts with the same overs, wickets, mode
                // and speed. Neither multiplayer nor playAreaId is forwarded, so the new game runs
                // with Multiplayer 0, and a competition game passes its flag on as 1.
                retry.setVisibility(View.GONE);
                tv_finalscore.setVisibility(View.GONE);
                playShot.setVisibility(View.VISIBLE);
                tvballsRemaining.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.VISIBLE);
                tv_wickets.setVisibility(View.VISIBLE);
                scoreboard.setVisibility(View.VISIBLE);
                Intent i = new Intent(Game.this, Game.class);
                i.putExtra("Overs", Overs);
                i.putExtra("Wickets", totalWickets);
                i.putExtra("Mode", Mode);
                i.putExtra("speed", trans_time);
                if (Competetion != 0) {
                    i.putExtra("competetion", 1);
                }
                startActivity(i);
            }
        });
        scorecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openScoreCard appends to dataList, so clearing it first keeps rows from doubling
                // on every opening.
                dataList.clear();
                openScoreCard();
            }
        });


        // The three switches behave as a radio group: checking one unchecks the other two and
        // copies its mode list into runsAvailable. When a switch is unchecked and none is left on,
        // normal is re-checked. The unchecks made here reach the other listeners with isChecked
        // false, and those do nothing because one switch is still on.
        defensive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    normal.setChecked(false);
                    aggressive.setChecked(false);

                    runsAvailable.clear();
                    runsAvailable.addAll(def_mode);

                } else if (!defensive.isChecked() && !normal.isChecked() && !aggressive.isChecked()) {
                    normal.setChecked(true);
                }
            }
        });
        normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    defensive.setChecked(false);
                    aggressive.setChecked(false);

                    runsAvailable.clear();
                    runsAvailable.addAll(normal_mode);

                } else if (!defensive.isChecked() && !normal.isChecked() && !aggressive.isChecked()) {
                    normal.setChecked(true);
                }
            }
        });
        aggressive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    normal.setChecked(false);
                    defensive.setChecked(false);
                    runsAvailable.clear();
                    runsAvailable.addAll(agg_mode);

                } else if (!defensive.isChecked() && !normal.isChecked() && !aggressive.isChecked()) {
                    normal.setChecked(true);
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only the skip button closes it. It is built on
     * alertLayout2, which onCreate inflates first.
     */
    private void show_instructions() {

        skip_instructions = (Button) alertLayout2.findViewById(R.id.btn_skipInstructions);
        ImageView img = (ImageView) alertLayout2.findViewById(R.id.imageView2);
        img.setImageResource(R.drawable.instructions_practice);

        skip_instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog2.dismiss();
            }
        });

        alertDialogBuilder2 = new AlertDialog.Builder(Game.this);
        alertDialogBuilder2.setCancelable(false);
        alertDialogBuilder2.setView(alertLayout2);

        alertDialog2 = alertDialogBuilder2.create();
        if (!alertDialog2.isShowing())
            alertDialog2.show();

    }


    /**
     * perfect_count above 2 means at least three level4 shots since the last reset; that unlocks
     * loft mode and pre-checks it. Otherwise the toggle stays visible but disabled and unchecked.
     * The meter then restarts from index 0 with level_selected cleared.
     */
    private void Display_ShotButtons() {


        //do all the shot selection stuff here....

        if (perfect_count > 2) {
            loft_mode.setChecked(true);
            loft_mode.setEnabled(true);
            loft_mode.setVisibility(View.VISIBLE);
        } else {
            loft_mode.setChecked(false);
            loft_mode.setEnabled(false);
            loft_mode.setVisibility(View.VISIBLE);
        }

        // cycle through the level ids, showing each one as the meter button's background until a shot is played
        level_selected = 0;
        level_num = 0;
        meter.setVisibility(View.VISIBLE);
        select_level();


    }

    /**
     * The meter is a self-posting loop on the shared handler, one frame every trans_time ms. Each
     * frame sets level_id, refreshes runsAvailable for it and shows the drawable with that name.
     * It stops at the first frame that finds level_selected set to 1.
     */
    private void select_level() {


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (level_selected != 1) {
                    level_id = levels[level_num];

                    //select the runs available acc to the level selected...
                    select_runs_for_delivery();

                    id = getResources().getIdentifier(level_id, "drawable", getPackageName());
                    meter.setBackgroundResource(id);
                    level_num = level_num + 1;
                    // level_num wraps from 7 back to 0, so the loop shows levels[0] through
                    // levels[6]. At the default 100 ms, one full cycle takes 700 ms.
                    if (level_num == 7) {
                        level_num = 0;

                    }


                    select_level();
                }


            }
        }, trans_time);

    }

    /**
     * Loft mode picks the power list for the shown level, and any other shot picks the matching
     * level list; the names are compared ignoring case. A level_id that matches no name leaves
     * runsAvailable unchanged. Because this runs on every meter frame, the list always matches the
     * frame shown when the shot is tapped.
     */
    private void select_runs_for_delivery() {

        if (loft_mode.isChecked()) {
            if (level_id.equalsIgnoreCase("level0")) {

                runsAvailable.clear();
                runsAvailable.addAll(power0);

            } else if (level_id.equalsIgnoreCase("level1")) {

                runsAvailable.clear();
                runsAvailable.addAll(power1);

            } else if (level_id.equalsIgnoreCase("level2")) {

                runsAvailable.clear();
                runsAvailable.addAll(power2);

            } else if (level_id.equalsIgnoreCase("level3")) {

                runsAvailable.clear();
                runsAvailable.addAll(power3);

            } else if (level_id.equalsIgnoreCase("level4")) {

                runsAvailable.clear();
                runsAvailable.addAll(power4);

            } else if (level_id.equalsIgnoreCase("level5")) {

                runsAvailable.clear();
                runsAvailable.addAll(power5);

            } else if (level_id.equalsIgnoreCase("level6")) {

                runsAvailable.clear();
                runsAvailable.addAll(power6);

            } else if (level_id.equalsIgnoreCase("level7")) {

                runsAvailable.clear();
                runsAvailable.addAll(power7);

            }

        } else {
            if (level_id.equalsIgnoreCase("level0")) {

                runsAvailable.clear();
                runsAvailable.addAll(level0);

            } else if (level_id.equalsIgnoreCase("level1")) {

                runsAvailable.clear();
                runsAvailable.addAll(level1);

            } else if (level_id.equalsIgnoreCase("level2")) {

                runsAvailable.clear();
                runsAvailable.addAll(level2);

            } else if (level_id.equalsIgnoreCase("level3")) {

                runsAvailable.clear();
                runsAvailable.addAll(level3);

            } else if (level_id.equalsIgnoreCase("level4")) {

                runsAvailable.clear();
                runsAvailable.addAll(level4);

            } else if (level_id.equalsIgnoreCase("level5")) {

                runsAvailable.clear();
                runsAvailable.addAll(level5);

            } else if (level_id.equalsIgnoreCase("level6")) {

                runsAvailable.clear();
                runsAvailable.addAll(level6);

            } else if (level_id.equalsIgnoreCase("level7")) {

                runsAvailable.clear();
                runsAvailable.addAll(level7);

            }
        }

    }
/**
 * The lists are keyed by level name; 999 is a wide and 888 a wicket. level4 has no wicket or wide,
 * and its power list holds only 6, so a lofted level4 shot is always a six. No power list holds a
 * wide, and only power0, power1 and power7 hold a wicket.
 */
private void Build_Level_Array() {

    level0 = new ArrayList<>();
    level0.add("0");

    level1 = new ArrayList<>();
    level1.add("0");
    level1.add("999");
    level1.add("888");

    level2 = new ArrayList<>();
    level2.add("0");
    level2.add("1");
    level2.add("999");
    level2.add("888");

    level3 = new ArrayList<>();
    level3.add("1");
    level3.add("2");
    level3.add("3");
    level3.add("888");

    level4 = new ArrayList<>();

    level4.add("2");
    level4.add("3");
    level4.add("4");

    level5 = new ArrayList<>();
    level5.add("1");
    level5.add("2");
    level5.add("3");
    level5.add("888");

    level6 = new ArrayList<>();
    level6.add("0");
    level6.add("1");
    level6.add("999");
    level6.add("888");

    level7 = new ArrayList<>();
    level7.add("0");
    level7.add("999");
    level7.add("888");

    power0 = new ArrayList<>();
    power0.add("0");
    power0.add("1");
    power0.add("888");

    power1 = new ArrayList<>();
    power1.add("0");
    power1.add("1");
    power1.add("888");

    power2 = new ArrayList<>();
    power2.add("2");
    power2.add("3");

    power3 = new ArrayList<>();
    power3.add("4");
    power3.add("6");

    power4 = new ArrayList<>();
    power4.add("6");

    power5 = new ArrayList<>();
    power5.add("4");
    power5.add("6");

    power6 = new ArrayList<>();
    power6.add("2");
    power6.add("3");

    power7 = new ArrayList<>();
    power7.add("0");
    power7.add("1");
    power7.add("888");

    // runsAvailable is replaced, not appended to, so whatever BuildArrays put there is dropped.
    runsAvailable = new ArrayList<>();
    runsAvailable.addAll(level0);

}
    /**
     * Each mode list has 16 entries, and the repeats set the odds. def_mode holds five 0s, four
     * 1s, four 2s, two wides and one wicket, so a wicket is 1 in 16. normal_mode holds each of
     * eight outcomes twice, so each is 1 in 8. agg_mode holds six 4s, five 6s, two wides and three
     * wickets.
     */
    private void BuildArrays() {

        def_mode = new ArrayList<>();
        def_mode.add("0");
        def_mode.add("1");
        def_mode.add("2");
        def_mode.add("999");
        def_mode.add("888");
        def_mode.add("0");
        def_mode.add("1");
        def_mode.add("2");
        def_mode.add("0");
        def_mode.add("1");
        def_mode.add("2");
        def_mode.add("999");
        def_mode.add("0");
        def_mode.add("0");
        def_mode.add("1");
        def_mode.add("2");

        normal_mode = new ArrayList<>();
        normal_mode.add("0");
        normal_mode.add("1");
        normal_mode.add("2");
        normal_mode.add("3");
        normal_mode.add("4");
        normal_mode.add("6");
        normal_mode.add("999");
        normal_mode.add("888");
        normal_mode.add("0");
        normal_mode.add("1");
        normal_mode.add("2");
        normal_mode.add("3");
        normal_mode.add("4");
        normal_mode.add("6");
        normal_mode.add("999");
        normal_mode.add("888");

        agg_mode = new ArrayList<>();
        agg_mode.add("4");
        agg_mode.add("6");
        agg_mode.add("999");
        agg_mode.add("888");
        agg_mode.add("4");
        agg_mode.add("6");
        agg_mode.add("4");
        agg_mode.add("888");
        agg_mode.add("4");
        agg_mode.add("6");
        agg_mode.add("999");
        agg_mode.add("6");
        agg_mode.add("4");
        agg_mode.add("6");
        agg_mode.add("4");
        agg_mode.add("888");

        runsAvailable = new ArrayList<>();
        runsAvailable.addAll(normal_mode);
    }

    /**
     * The rows are the header plus the dismissed batsmen from tempList. While the innings is still
     * on, a live row follows for the batsman at the crease, named Player(wicketsLost + 1), so
     * after one wicket the live row is Player2.
     */
    private void openScoreCard() {
        //listView

        dataList.addAll(tempList);
        if (totalWkFlag != 1) {

            HashMap<String, String> map1 = new HashMap<>();
            map1.put(NAME, "Player" + String.valueOf(wicketsLost + 1));
            map1.put(RUNS, String.valueOf(currentRuns));
            map1.put(BALLS, String.valueOf(currentBallsPlayed));
            map1.put(FOURCOUNT, String.valueOf(currentFours));
            map1.put(SIXCOUNT, String.valueOf(currentSixers));

            // The strike rate is integer runs per hundred balls, so 23 runs off 10 balls shows
            // 230. The zero-ball check avoids dividing by zero for a batsman who has not faced a
            // ball.
            if (currentBallsPlayed == 0)
                StrikeRate = "0";
            else
                StrikeRate = String.valueOf((currentRuns * 100) / currentBallsPlayed);
            map1.put(SRATE, StrikeRate);

            dataList.add(map1);
        }

        //alert dialog
        inflater = getLayoutInflater();
        alertLayout = inflater.inflate(R.layout.scorecard, null);
        totalSBRuns = (TextView) alertLayout.findViewById(R.id.tv_SBtotalRuns);
        totalSBWickets = (TextView) alertLayout.findViewById(R.id.tv_SBtotalWickets);
        totalSBOvers = (TextView) alertLayout.findViewById(R.id.tv_SBovers);
        // The totals are read from the game fields when the dialog opens; OversFinished is the
        // value set at the last refresh in displayGif.
        totalSBRuns.setText("Total Runs: " + Score);
        totalSBWickets.setText("Wickets: " + wicketsLost);
        totalSBOvers.setText("Overs: " + OversFinished);
        ListView lv = (ListView) alertLayout.findViewById(R.id.list_scoreboard);

        // A new adapter is built over dataList each time the scorecard opens.
        lv.setAdapter(new ListScoreAdapter(this, dataList));

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);
        AlertDialog dialog = alert.create();
        dialog.show();

    }

    /**
     * updateView runs first, so the "This Over" text already includes this outcome. Each case
     * picks a crowd clip, a sound flag, stat updates and an animation, then calls displayGif,
     * which counts the ball and adds the runs.
     */
    private void updateRuns(int run) {

        updateView(run);
        switch (run) {
            case 0:

                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.crowd_groan);
                // With the flag at 0, displayGif never starts the clip for 0 to 3 runs. The clip
                // is still created here because displayGif's delayed step releases it.
                play_gameSound = 0;
                gif.setBackgroundResource(R.drawable.zero_runs);
                displayGif(gif, run);


                break;
            case 1:

                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.crowd_groan);
                play_gameSound = 0;
                gif.setBackgroundResource(R.drawable.onerun);
                displayGif(gif, run);


                break;
            case 2:

                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.crowd_groan);
                play_gameSound = 0;
                gif.setBackgroundResource(R.drawable.two_runs);
                displayGif(gif, run);


                break;
            case 3:

                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.crowd_groan);
                play_gameSound = 0;
                gif.setBackgroundResource(R.drawable.three_runs);
                displayGif(gif, run);


                break;

            case 4:

                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.audi1);
                play_gameSound = 1;
                currentFours++;
                gif.setBackgroundResource(R.drawable.four_runs);
                displayGif(gif, run);


                break;

            case 6:

                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.audi1);
                play_gameSound = 1;
                currentSixers++;
                gif.setBackgroundResource(R.drawable.six_runs);
                displayGif(gif, run);


                break;
            case 888:

                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.crowd_groan);
                play_gameSound = 1;
                // wicketsLost is raised before addToBoard, so the new row is named
                // Player(wicketsLost): the first wicket records Player1, and the incoming batsman
                // then shows as Player2.
                wicketsLost++;
                perfect_count = 0;
                addToBoard();
                gif.setBackgroundResource(R.drawable.wicket);

                // A wicket is passed to displayGif as 0 runs, so it still uses up a ball.
                displayGif(gif, 0);
                // The delay matches the animation. Between batsmen the wickets label updates and
                // the scorecard opens; at the last wicket the scorecard is skipped because
                // checkWicket ends the innings.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_wickets.setText("Wickets: " + String.valueOf(wicketsLost));
                        if (wicketsLost != totalWickets) {
                            dataList.clear();
                            openScoreCard();
                        }
                    }
                }, 3500);

                break;
            case 999:


                // The net effect of a wide is Score +1, with the batsman's runs and balls,
                // ballsRemaining and ballsFinished all unchanged. The sound flag is not set here,
                // and with sounds on it is 0 after the previous ball, so no clip plays.
                mPlayer_runs = MediaPlayer.create(Game.this, R.raw.crowd_groan);
                // a wide does not count as a ball; displayGif adds the extra run and ball back
                currentRuns--;
                currentBallsPlayed--;
                ballsRemaining++;
                ballsFinished--;
                gif.setBackgroundResource(R.drawable.wide);
                displayGif(gif, 1);
                break;
        }


    }

    /**
     * The dismissed batsman's balls are counted as currentBallsPlayed + 1 because displayGif
     * counts the wicket ball only afterwards. For example, 12 runs off 7 earlier balls records 8
     * balls and a strike rate of 1200 / 8 = 150. Setting currentBallsPlayed to -1 lets that later
     * increment start the new batsman at 0.
     */
    private void addToBoard() {

        HashMap<String, String> map = new HashMap<>();
        map.put(NAME, "Player" + String.valueOf(wicketsLost));
        map.put(RUNS, String.valueOf(currentRuns));
        map.put(BALLS, String.valueOf(currentBallsPlayed + 1));
        map.put(FOURCOUNT, String.valueOf(currentFours));
        map.put(SIXCOUNT, String.valueOf(currentSixers));

        if (currentBallsPlayed == 0)
            StrikeRate = "0";
        else
            StrikeRate = String.valueOf((currentRuns * 100) / (currentBallsPlayed + 1));
        map.put(SRATE, StrikeRate);

        tempList.add(map);

        currentRuns = 0;
        currentBallsPlayed = -1;
        currentFours = 0;
        currentSixers = 0;


    }

    /**
     * Outcomes are appended with two spaces, for example "This Over:  1  4  WK". The label updates
     * after the same 3500 ms as the animation, and this post comes before displayGif's, so it
     * shows the last ball before check_balls resets the text.
     */
    private void updateView(int run_id) {


        if (run_id == 999)
            runStr = "Wd";
        else if (run_id == 888)
            runStr = "WK";
        else
            runStr = String.valueOf(run_id);
        previousRuns = previousRuns + "  " + runStr;
        thisOver = (TextView) findViewById(R.id.tv_thisOver);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                thisOver.setText(previousRuns);
            }
        }, 3500);
    }

    /**
     * With sounds on, a flagged clip plays once and the flag is cleared. The shot controls hide
     * while the animation plays, so no second shot can be tapped in that window.
     */
    private void displayGif(final GifImageView gif, final int runs) {

        if (fSounds != 0)
            if (play_gameSound == 1) {
                mPlayer_runs.start();
                play_gameSound = 0;
            }
        gif.setVisibility(View.VISIBLE);
        loft_mode.setVisibility(View.GONE);
        playShot.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);
        time_shot.setVisibility(View.GONE);
        scorecard.setVisibility(View.GONE);
        // The counters change at once, and the delayed step below reads them. The 999 case's
        // earlier decrements rely on these increments coming after them.
        Score += runs;
        currentRuns += runs;
        ballsRemaining--;
        ballsFinished++;
        currentBallsPlayed++;
        //update view with delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                gif.setVisibility(View.GONE);
                playShot.setVisibility(View.VISIBLE);
                scorecard.setVisibility(View.VISIBLE);
                // For example, ballsFinished 14 gives "2.2", shown next to the score as "Score /
                // wickets".
                OversFinished = String.valueOf(ballsFinished / 6) + "." + String.valueOf(ballsFinished % 6);
                tvScore.setText(String.valueOf(Score) + " / " + String.valueOf(wicketsLost));
                tvballsRemaining.setText(OversFinished);
                // The meter restarts before the end checks. If updateFinalScore then sets
                // level_selected to 1, the loop stops at its first frame, which is still
                // trans_time ms away.
                Display_ShotButtons();
                check_balls();
                checkWicket();

                // The clip is stopped only when sounds are on, because only then can it have been
                // started. It is released every time, because each ball creates a new one.
                if (fSounds != 0)
                    mPlayer_runs.stop();
                mPlayer_runs.release();


            }
        }, 3500);


    }

    /**
     * Reaching the wicket limit sets totalWkFlag before the final score, so later scorecards leave
     * out a live-batsman row.
     */
    private void checkWicket() {

        if (wicketsLost == totalWickets) {
            totalWkFlag = 1;
            updateFinalScore();
        }

    }

    /**
     * Setting level_selected to 1 stops the meter loop that displayGif has just restarted. The
     * rest of this method hides the play controls, saves the bests and then offers retry or moves
     * on to online results.
     */
    private void updateFinalScore() {

        // The innings is over: the meter stops.
        level_selected = 1;
        playShot.setVisibility(View.GONE);
        scoreboard.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);
        loft_mode.setVisibility(View.GONE);
        if (mAdView != null)
            mAdView.setVisibility(View.GONE);
        scorecard.setVisibility(View.GONE);
        ll_score_details.setVisibility(View.GONE);
        if (Competetion != 0) {
            // The stored best is read once. Only a higher score replaces it.
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        myRef.setValue(String.valueOf(Score));
                    } else {

                        int prev_Score = Integer.valueOf(dataSnapshot.getValue(String.class));

                        if (Score > prev_Score)
                            myRef.setValue(String.valueOf(Score));

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // The leaderboard submission does not wait for the Firebase read and uses the Games
            // client that onCreate builds only in competition games.
            Games.Leaderboards.submitScore(apiClient, getString(R.string.leaderboard_top_scores), Score);
        }
        tv_finalscore.setText("Final Score: " + String.valueOf(Score));
        tv_finalscore.setVisibility(View.VISIBLE);

        SharedPreferences.Editor editor = sharedpreferences.edit();

        // Each mode keeps its own local best, TestBest for the 90-over mode and OverBest for
        // limited overs, and only a higher score replaces it.
        if (Mode != 0) {
            if (Score > fTestBest) {
                editor.putInt("TestBest", Score);
            }
        } else {
            if (Score > fOverBest) {
                editor.putInt("OverBest", Score);
            }
        }
        // commit writes synchronously, so the best is stored before this method goes on.
        editor.commit();
        // Single-player games offer retry and home. A multiplayer game writes Score under "play
        // area", then the match id, then the player key, and opens OnlineResults for that match.
        if (Multiplayer == 0) {
            retry.setVisibility(View.VISIBLE);
            Home.setVisibility(View.VISIBLE);
        } else {
            playArea = database.getReference("play area").child(match_id);
            playArea.child(uEmail).setValue(String.valueOf(Score));
            Intent intent = new Intent(Game.this, OnlineResults.class);
            intent.putExtra("match_id", match_id);
            startActivity(intent);
        }
    }

    /**
     * ballsRemaining starts at a multiple of 6, so a remainder of 0 marks an over end. With 2
     * overs it starts at 12, and the first over ends when it reaches 6.
     */
    private void check_balls() {

        if (ballsRemaining % 6 == 0) {

            previousRuns = "This Over:";

            // The scorecard is skipped after a wide, because the count still sits where the
            // previous over ended, and after a wicket, which opens its own (or ends the innings).
            // It is also skipped when the last wicket falls on the last ball, since
            // updateFinalScore takes over.
            if (!runStr.equalsIgnoreCase("Wd") && !runStr.equalsIgnoreCase("WK")) {
                if (!((ballsRemaining == 0) && (wicketsLost == totalWickets))){
                    dataList.clear();
                    openScoreCard();
                }
        }


        }

        if (ballsRemaining == 0) {
            if (Mode != 0) {
                // The count is refilled with 90 overs' worth of balls (540), so this mode never
                // ends on balls.
                ballsRemaining = 540;
            } else if (wicketsLost != totalWickets)
                // On the last wicket checkWicket ends the innings.
                updateFinalScore();

        }
    }

    /**
     * super is not called, so back does not finish the game; it goes to HomeScreen after clearing
     * its flag, as the home button does.
     */
    @Override
    public void onBackPressed() {

        HomeScreen.misPlaying = false;
        startActivity(new Intent(this, HomeScreen.class));
    }


}
