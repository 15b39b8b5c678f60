/*
 * Runs the end-of-match screen for a book-cricket game by listening to Firebase Realtime Database
 * nodes under "play area"/match_id. A listener on the user's own node fills in player 1's score.
 * For each opponent, a two-step listener first reads a key and then that key's node, calling
 * GenerateResults, which writes the shared "winner" node once every score is in. The winner
 * listener shows win, draw or loss, and on a win raises the user's matches_won counter and submits
 * it to a Play Games leaderboard. match_finished_flag, set by these listeners, decides whether
 * Home, Online and Back leave at once or first offer to leave by writing "left".
 */
package obvovio.com.bookcricketrevive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Results extends AppCompatActivity {

    TextView player1, player2, player3, player4, show_winner, show_result, winner_ribbon, tv_msg, tv_OppScore;
    Button chat, send, home, online;
    EditText et_chat;
    LinearLayout ll_chat;
    /**
     * Highest score among the finished players, recomputed by GenerateResults when there are two
     * or three opponents.
     */
    private int Max_Score;
    private GoogleApiClient apiClient;
    /**
     * Won_matches starts at "1" so that update_won_matches can write it unchanged when the user
     * has no matches_won node yet, which is their first recorded win.
     */
    private String player1Email, player2Email, player3Email, player4Email, uEmail, winner,
            match_id, player1_displayName, player2_displayName, Won_matches = "1";
    /**
     * One score and one flag per seat; a flag becomes 1 once that seat's node holds a final value
     * rather than "playing", and GenerateResults waits until every seat in use has its flag set.
     */
    private int player1Score, player2Score, player3Score, player4Score, player1Flag = 0, player2Flag = 0, player3Flag = 0,
            player4Flag = 0;
    private AlertDialog alertDialog;
    /**
     * playArea is this match's node and the root of every per-player, chat and winner child;
     * matches_won is the signed-in user's win counter.
     */
    private DatabaseReference playArea, myRef, Rooms, playing, matches_won;
    private ArrayList<String> opponents;
    private FirebaseDatabase database;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    /**
     * Becomes 1 after the first write in update_won_matches, so that when its own setValue fires
     * the listener again the count is not raised a second time.
     */
    private int winner_updated_flag = 0;
    /**
     * 1 once a final outcome is known, or from the start in a solo match; 0 while the winner node
     * reads "wait". The navigation handlers read it to choose between leaving directly and showing
     * the leave dialog.
     */
    private int match_finished_flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_results);

        // enableAutoManage ties the Play Games connection to this activity's lifecycle; if the
        // connection fails, the screen shows a toast and closes.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(Results.this, "fail to connect play services", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .build();

        // Clearing the shared music flag means onResume, which runs after onCreate, calls
        // resumeMusic whenever music is enabled.
        HomeScreen.misPlaying = false;

        // match_id, opponents and player1 must be present; a missing extras bundle or opponents
        // list makes the calls below throw a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        match_id = bundle.getString("match_id");
        opponents = bundle.getStringArrayList("opponents");
        player1_displayName = bundle.getString("player1");

        player1 = (TextView) findViewById(R.id.tv_score1);
        player2 = (TextView) findViewById(R.id.tv_score2);
        player3 = (TextView) findViewById(R.id.tv_score3);
        player4 = (TextView) findViewById(R.id.tv_score4);
        show_winner = (TextView) findViewById(R.id.tv_show_winner);
        show_result = (TextView) findViewById(R.id.tv_show_result);
        winner_ribbon = (TextView) findViewById(R.id.tv_winner_ribbon);
        chat = (Button) findViewById(R.id.button_Rchat);
        send = (Button) findViewById(R.id.buttonRSend);
        et_chat = (EditText) findViewById(R.id.editText_Rchat);
        tv_msg = (TextView) findViewById(R.id.tv_Rmsg);
        ll_chat = (LinearLayout) findViewById(R.id.ll_Rchat);
        tv_OppScore = (TextView) findViewById(R.id.tv_RScore);
        home = (Button) findViewById(R.id.btn_results_home);
        online = (Button) findViewById(R.id.btn_results_online);

        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        uEmail = user.getEmail().replace('.', '@');

        //get instance of firebase database
        database = FirebaseDatabase.getInstance();
        playArea = database.getReference("play area").child(match_id);
        matches_won = database.getReference("users").child(uEmail).child("matches_won");

        // With no opponents the match counts as finished from the start, so Home and Online skip
        // the leave dialog.
        if(opponents.size()==0){
            // single player: nothing to wait for
            match_finished_flag = 1;
        }else {
            // Only the first opponent gets the chat and live-score views; any further opponents
            // appear only in their score rows.
            player2_displayName = opponents.get(0);
            player2.setVisibility(View.VISIBLE);
            chat.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.VISIBLE);
            tv_OppScore.setVisibility(View.VISIBLE);

            // Chat messages are stored at "<name>_msg", the same pattern the Send button writes
            // for the local player's name.
            playArea.child(opponents.get(0) + "_msg").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText(opponents.get(0) + " : " + dataSnapshot.getValue(String.class));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Shows the first opponent's running score, which stays visible until
            // show_winner_views hides it.
            playArea.child(opponents.get(0) + "_current_score").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    tv_OppScore.setText(opponents.get(0) + " : " + dataSnapshot.getValue(String.class));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // The user's own node reads "playing" during the match, "left" after quitting, or
        // otherwise a score string for Integer.parseInt, which throws on any other text. For
        // "left", the score fields stay unchanged.
        playArea.child(uEmail).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && !(dataSnapshot.getValue(String.class).equalsIgnoreCase("playing"))) {
                    if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("left"))) {
                        player1Flag = 1;
                        player1Score = Integer.parseInt(dataSnapshot.getValue(String.class));
                        player1Email = uEmail;
                        player1.setText(player1_displayName + " : " + dataSnapshot.getValue(String.class));
                    }
                    // In a solo match the user's own runs are the result, e.g. "42" shows
                    // "42\nRuns" under a "Score" ribbon. With opponents only the ribbon text
                    // changes, because the outcome comes through the winner node.
                    if(opponents.size()==0){
                        winner_ribbon.setText("Score");
                        show_winner.setText(player1_displayName);
                        show_result.setText(player1Score+"\nRuns");
                        show_winner_views();
                    }
                    else {
                        winner_ribbon.setText("Winner");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The winner node is compared case-insensitively with the local display name for a win and
        // with "Match Drawn" for a draw; every other value counts as a loss. "wait" reopens the
        // match by setting the finished flag back to 0.
        playArea.child("winner").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("wait"))) {

                        show_winner.setText(dataSnapshot.getValue(String.class));

                        // Clearing these flags means GenerateResults will not rewrite the winner
                        // until both seats report a final value again.
                        player1Flag = 0;
                        player2Flag = 0;

                        if (dataSnapshot.getValue(String.class).equalsIgnoreCase(player1_displayName)) {
                            show_result.setText("You\nWon");
                            match_finished_flag = 1;
                            // Only a win updates matches_won; a draw or a loss leaves the counter
                            // alone.
                            update_won_matches();
                        } else if (dataSnapshot.getValue(String.class).equalsIgnoreCase("Match Drawn")) {
                            show_result.setText("Match\nDraw");
                            match_finished_flag=1;
                        } else {
                            show_result.setText("You\nLost");
                            match_finished_flag=1;
                        }
                        show_winner_views();
                    }
                    else {
                        match_finished_flag=0;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        opponentListeners();

        // When finished, cleanup may delete the whole match node before HomeScreen opens;
        // otherwise the dialog asks first and writes "left" if the user leaves.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (match_finished_flag == 1) {
                    cleanup();
                    show_AD();
                    HomeScreen.misPlaying = false;
                    Intent home = new Intent(Results.this, HomeScreen.class);
                    startActivity(home);
                } else {
                    openDialog("home");
                }

            }
        });

        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (match_finished_flag == 1) {
                    cleanup();
                    show_AD();
                    HomeScreen.misPlaying = false;
                    Intent online = new Intent(Results.this, OnlineGame.class);
                    startActivity(online);
                } else {
                    openDialog("online");
                }
            }
        });


        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the chat input row; the panel, field and Send button always share one
                // visibility.
                if (ll_chat.getVisibility() == View.VISIBLE) {
                    ll_chat.setVisibility(View.GONE);
                    send.setVisibility(View.GONE);
                    et_chat.setVisibility(View.GONE);
                } else {
                    ll_chat.setVisibility(View.VISIBLE);
                    send.setVisibility(View.VISIBLE);
                    et_chat.setVisibility(View.VISIBLE);
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends nothing. A sent message replaces the previous one at the
                // same key rather than adding to a list.
                if (et_chat.getText().length() != 0) {
                    playArea.child(player1_displayName + "_msg").setValue(et_chat.getText().toString());
                    ll_chat.setVisibility(View.GONE);
                    et_chat.setText("");
                    et_chat.setVisibility(View.GONE);
                    send.setVisibility(View.GONE);
                    hideKeyboard(v);

                }
            }
        });
    }

    private void hideKeyboard(View view) {
        // Hides the soft keyboard using the window token of the view that was tapped.
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A key of "home" goes to HomeScreen and any other key goes to OnlineGame; both paths first
     * write "left" to the user's node and run cleanup.
     */
    private void openDialog(final String key) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                Results.this);

        alertDialogBuilder.setMessage("If You Leave the play Area. Your Opponent is declared as Winner ");

        alertDialogBuilder.setPositiveButton("Leave",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // The "left" value is what the opponents' listeners see; in player2 it
                        // makes that listener write its own player's name as the winner.
                        playArea.child(uEmail).setValue("left");
                        if (key.equalsIgnoreCase("home")) {
                            cleanup();
                            show_AD();
                            HomeScreen.misPlaying = false;
                            Intent home = new Intent(Results.this, HomeScreen.class);
                            startActivity(home);
                        } else {
                            cleanup();
                            show_AD();
                            HomeScreen.misPlaying = false;
                            Intent online = new Intent(Results.this, OnlineGame.class);
                            startActivity(online);
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("Stay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stay only closes the dialog; nothing is written to the database.
                alertDialog.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void show_AD() {
    }

    private void update_won_matches() {

        // Uses a persistent listener: it reads the stored count as a string and adds one, e.g. "4"
        // becomes "5", which is saved and submitted to the leaderboard. The listener fires again
        // with "5", but winner_updated_flag blocks another write.
        matches_won.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Won_matches = String.valueOf(Integer.parseInt(dataSnapshot.getValue(String.class)) + 1);
                    if (winner_updated_flag != 1){
                        matches_won.setValue(Won_matches);
                        try {
                            // Leaderboard submission errors are only logged, so the database
                            // counter stays updated even when Play Games is not connected.
                            Games.Leaderboards.submitScore(apiClient, getString(R.string.leaderboard_multiplayer_wins), Integer.parseInt(Won_matches));
                        } catch (Exception e) {
                            Log.d("Error", e.toString());
                        }
                    }
                    winner_updated_flag = 1;
                } else {
                    // With no counter node yet, the default "1" is stored and nothing is sent to
                    // the leaderboard.
                    if (winner_updated_flag != 1){
                        matches_won.setValue(Won_matches);
                    }
                    winner_updated_flag = 1;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Switches from the in-match chat view to the result view, revealing the navigation buttons at
     * the same time.
     */
    private void show_winner_views() {
        winner_ribbon.setVisibility(View.VISIBLE);
        show_result.setVisibility(View.VISIBLE);
        show_winner.setVisibility(View.VISIBLE);
        home.setVisibility(View.VISIBLE);
        online.setVisibility(View.VISIBLE);
        chat.setVisibility(View.GONE);
        ll_chat.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        tv_OppScore.setVisibility(View.GONE);
    }

    /**
     * In a solo match, or once the result is known, the whole match node is deleted. An unfinished
     * multiplayer match keeps the node so that the other players can still finish and see the
     * result.
     */
    private void cleanup() {
        if (opponents.size() == 0) {
            player1Flag = 0;
            player2Flag = 0;
            playArea.removeValue();
        } else {
            if (match_finished_flag == 0) {
                player1Flag = 0;
            } else {
                player1Flag = 0;
                player2Flag = 0;
                playArea.removeValue();
            }
        }
    }

    private void opponentListeners() {

        // Attaches one listener chain per opponent, for up to three opponents; a larger list adds
        // none.
        switch (opponents.size()) {
            case 0:
                break;
            case 1:
                player2();
                break;
            case 2:
                player2();
                player3();
                break;
            case 3:
                player2();
                player3();
                player4();
                break;
            default:
                break;
        }
    }

    private void player2() {
        // The opponent's entry holds a key, stored in player2Email, whose node carries that
        // player's status or score. Each change to the entry attaches another inner listener.
        playArea.child(opponents.get(0)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    player2Email = dataSnapshot.getValue(String.class);
                    playArea.child(player2Email).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // Only a numeric final value sets player2Flag and triggers
                                // GenerateResults; "playing" changes just the text shown, which
                                // shows the raw value in every case.
                                if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("playing"))) {
                                    if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("left"))) {
                                        player2Flag = 1;
                                        player2Score = Integer.parseInt(dataSnapshot.getValue(String.class));
                                        GenerateResults();
                                    } else {
                                        playArea.child("winner").setValue(player1_displayName);
                                    }
                                }
                                player2.setText(player2_displayName + " : " + dataSnapshot.getValue(String.class));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void GenerateResults() {
        // winner is cleared on each call, so the string is rebuilt from scratch each time a score
        // arrives.
        winner = "";
        switch (opponents.size()) {
            case 0:
                break;
            case 1:
                // Example with one opponent: 42 against 37 gives the local name, 30 against 30
                // gives "Match Drawn".
                if (player1Flag != 0 && player2Flag != 0) {
                    if (player1Score > player2Score) {
                        winner = player1_displayName;
                    } else if (player1Score < player2Score) {
                        winner = player2_displayName;
                    } else {
                        winner = "Match Drawn";
                    }
                    playArea.child("winner").setValue(winner);
                }
                break;
            case 2:
                if (player1Flag != 0 && player2Flag != 0 && player3Flag != 0) {
                    // Example: scores 25, 40 and 40 give a Max_Score of 40, so the winner string
                    // is player 2's name and player 3's key joined by a newline. trim removes the
                    // trailing newline before the write.
                    Max_Score = Math.max(Math.max(player1Score, player2Score), player3Score);
                    // Every player on the top score is named, as the scores name them.
                    if (Max_Score == player1Score) {
                        winner += player1_displayName + "\n";
                    }
                    if (Max_Score == player2Score) {
                        winner += player2_displayName + "\n";
                    }
                    if (Max_Score == player3Score) {
                        winner += player3Email + "\n";
                    }
                    playArea.child("winner").setValue(winner.trim());
                }
                break;
            case 3:
                if (player1Flag != 0 && player2Flag != 0 && player3Flag != 0 && player4Flag != 0) {
                    // Same rule as above with four seats: every score equal to the maximum is
                    // appended in seat order.
                    Max_Score = Math.max(Math.max(player1Score, player2Score), Math.max(player3Score, player4Score));
                    if (Max_Score == player1Score) {
                        winner += player1_displayName + "\n";
                    }
                    if (Max_Score == player2Score) {
                        winner += player2_displayName + "\n";
                    }
                    if (Max_Score == player3Score) {
                        winner += player3Email + "\n";
                    }
                    if (Max_Score == player4Score) {
                        winner += player4Email + "\n";
                    }
                    playArea.child("winner").setValue(winner.trim());
                }
                break;
            default:
                break;
        }
    }

    private void player3() {
        // Uses the same two-step lookup as player2, for the second opponent. Unlike player2, a
        // "left" value finishes the seat without naming a winner here.
        playArea.child(opponents.get(1)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    player3Email = dataSnapshot.getValue(String.class);
                    playArea.child(player3Email).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists())
                                return;
                            if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("playing"))) {
                                // A player who left has finished with no runs.
                                player3Flag = 1;
                                if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("left")))
                                    player3Score = Integer.parseInt(dataSnapshot.getValue(String.class));
                            }
                            // GenerateResults runs on every change, including "playing", but it
                            // writes nothing until every flag is set.
                            player3.setText(player3Email + " : " + dataSnapshot.getValue(String.class));
                            GenerateResults();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void player4() {
        // Uses the same lookup and "left" handling as player3, for the third opponent.
        playArea.child(opponents.get(2)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    player4Email = dataSnapshot.getValue(String.class);
                    playArea.child(player4Email).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists())
                                return;
                            if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("playing"))) {
                                // A player who left has finished with no runs.
                                player4Flag = 1;
                                if (!(dataSnapshot.getValue(String.class).equalsIgnoreCase("left")))
                                    player4Score = Integer.parseInt(dataSnapshot.getValue(String.class));
                            }
                            player4.setText(player4Email + " : " + dataSnapshot.getValue(String.class));
                            GenerateResults();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //Overridden so that you can't go back.
    @Override
    public void onBackPressed() {

        // When the match is over, Back goes to OnlineGame; otherwise it shows the same leave
        // dialog as the Online button.
        if (match_finished_flag == 1) {
            cleanup();
            show_AD();
            Intent online = new Intent(Results.this, OnlineGame.class);
            startActivity(online);
        } else {
            openDialog("online");
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pauses the shared music service when music is enabled and marked as playing; any
        // exception from this call is ignored.
        try{
            if(HomeScreen.fMusic != 0) {
                if (HomeScreen.misPlaying) {
                    HomeScreen.mServ.pauseMusic();
                    HomeScreen.misPlaying = false;
                }
            }
        }
        catch(Exception e)
        {}
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Resumes music when it is enabled and marked as not playing, then marks it as playing so
        // that a repeated resume does nothing.
        try{
            if(HomeScreen.fMusic != 0) {
                if (!HomeScreen.misPlaying) {
                    HomeScreen.mServ.resumeMusic();
                    HomeScreen.misPlaying = true;
                }
            }
        }
        catch(Exception e)
        {

        }
    }
}
