/*
 * Lets the player pick a single-player match format and launches Game with it. onCreate reads the
 * same MyPrefs flags as HomeScreen plus the stored OverBest and TestBest scores, shows both best
 * scores, and wires two buttons that switch which of two rows of format buttons is visible. Each
 * format button calls OpenGame, which packs mode, limit and speed into the Game intent. Music is
 * paused and resumed through HomeScreen's shared static flag and service handle.
 */
package obvovio.com.bookcricketrevive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MatchMode extends AppCompatActivity {
    Button ODI, Test;
    Button Overs3, Overs5, Overs10;
    Button Wickets3, Wickets5, Wickets10;
    TextView tv_odibest, tv_testbest;
    SharedPreferences sharedpreferences;
    LinearLayout ll_overs, ll_test;
    private String id;
    /**
     * Settings flags default to 1 (on) when absent, and best scores default to 0.
     */
    private int fMusic, fSounds, fVibrate,fOverBest,fTestBest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_match_mode);

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        fMusic = sharedpreferences.getInt("music_flag", 1);
        fVibrate = sharedpreferences.getInt("vibration_flag", 1);
        fSounds = sharedpreferences.getInt("game_sounds_flag", 1);
        fOverBest = sharedpreferences.getInt("OverBest",0);
        fTestBest = sharedpreferences.getInt("TestBest",0);

        // HomeScreen cleared the flag before starting this screen; setting it true means this
        // screen's onPause will pause the music, and HomeScreen's onResume will restart it when
        // the player comes back.
        HomeScreen.misPlaying=true;
        tv_odibest= (TextView)findViewById(R.id.tv_OdiBest);
        tv_testbest= (TextView)findViewById(R.id.tv_TestBest);

        tv_odibest.setText("Overs Best: "+String.valueOf(fOverBest));
        tv_testbest.setText("Test Best: "+String.valueOf(fTestBest));

        ODI = (Button) findViewById(R.id.button_ODI);
        Test = (Button) findViewById(R.id.button_Test);

        Overs3 = (Button) findViewById(R.id.button_0vers3);
        Overs5 = (Button) findViewById(R.id.button_0vers5);
        Overs10 = (Button) findViewById(R.id.button_0vers10);
        Wickets3 = (Button) findViewById(R.id.button_Wickets3);
        Wickets5 = (Button) findViewById(R.id.button_Wickets5);
        Wickets10 = (Button) findViewById(R.id.button_Wickets10);

        ll_overs = (LinearLayout) findViewById(R.id.ll_overs);
        ll_test = (LinearLayout) findViewById(R.id.ll_test);

        // Shows the overs row and hides the test row; the Test button does the reverse, so after
        // either tap one row is shown and the other hidden.
        ODI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_overs.setVisibility(View.VISIBLE);
                ll_test.setVisibility(View.GONE);
            }
        });
        Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_test.setVisibility(View.VISIBLE);
                ll_overs.setVisibility(View.GONE);
            }
        });

        // All three overs-row buttons pass mode 0 and limit 10 and differ only in speed: 100, 75
        // and 50.
        Overs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGame(0,10,100);
            }
        });
        Overs5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGame(0,10,75);
            }
        });
        Overs10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGame(0,10,50);
            }
        });
        // The wickets-row buttons pass mode 1 and limit 5, with the same three speeds of 100, 75
        // and 50.
        Wickets3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGame(1,5,100);
            }
        });
        Wickets5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGame(1,5,75);
            }
        });
        Wickets10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGame(1,5,50);
            }
        });

    }

    /**
     * The single limit goes under both the Overs and Wickets keys, so for example the wickets row
     * sends Overs=5 and Wickets=5 along with Mode=1 and its speed.
     */
    private void OpenGame(final int mode,final int limit,final int speed) {
        Intent main = new Intent(MatchMode.this, Game.class);
        main.putExtra("Overs",limit);
        main.putExtra("Wickets", limit);
        main.putExtra("Mode", mode);
        main.putExtra("speed", speed);
        startActivity(main);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Builds a dialog offering 10, 5 or 3. Mode 0 labels the choices Overs, and any other mode
     * labels them Wckts and replaces the message. Each choice starts Game with that number under
     * both Overs and Wickets and the given Mode, but adds no speed extra.
     */
    private void openDialog(final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MatchMode.this);
        builder.setMessage("Select Numbers of Overs: ");
        id = "Overs";
        if (!(mode==0)) {
            builder.setMessage("Select Number of Wickets: ");
            id = "Wckts";
        }

        builder.setPositiveButton("10 " + id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent main = new Intent(MatchMode.this, Game.class);
                main.putExtra("Overs", 10);
                main.putExtra("Wickets", 10);
                main.putExtra("Mode", mode);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        builder.setNegativeButton("5 " + id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent main = new Intent(MatchMode.this, Game.class);
                main.putExtra("Overs", 5);
                main.putExtra("Wickets", 5);
                main.putExtra("Mode", mode);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        builder.setNeutralButton("3 " + id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent main = new Intent(MatchMode.this, Game.class);
                main.putExtra("Overs", 3);
                main.putExtra("Wickets", 3);
                main.putExtra("Mode", mode);
                startActivity(main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // HomeScreen.mServ may be null before the service connects; the catch swallows that,
        // leaving the flag as it was.
        try {
            if (fMusic != 0) {
                if (HomeScreen.misPlaying) {
                    HomeScreen.mServ.pauseMusic();
                    HomeScreen.misPlaying = false;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (fMusic != 0) {
                // The flag is set true only after resumeMusic returns normally, so a failed resume
                // is retried on the next onResume.
                if (!HomeScreen.misPlaying) {
                    HomeScreen.mServ.resumeMusic();
                    HomeScreen.misPlaying = true;
                }
            }
        } catch (Exception e) {
        }
    }
}
