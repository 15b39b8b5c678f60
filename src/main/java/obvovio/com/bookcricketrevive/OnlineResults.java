/*
 * Shows the outcome of one online match stored under "play area"/match_id. Listeners read the two
 * player names and then each player's score node, and a score other than "playing" marks that
 * player finished. Once both are finished, check_winner writes the higher scorer to "winner", and
 * the winner listener displays it and reveals the buttons. Either button runs cleanup, which
 * detaches the five listeners and clears this user's playing and room entries before going home or
 * back to matchmaking.
 */
package obvovio.com.bookcricketrevive;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OnlineResults extends AppCompatActivity {
    Button home,online;
    TextView tv_player1,tv_player2,tv_player1_score,tv_player2_score,tv_winner;
    private String player1,player2,player1_score,player2_score,match_id,winner,final_winner;
    private FirebaseDatabase database;
    private FirebaseUser user;
    private String uEmail;
    private DatabaseReference playArea;
    private DatabaseReference Rooms;
    private DatabaseReference playing;
    private ValueEventListener player1_listner,player2_listner,winner_listener;
    private ValueEventListener player1_score_listner,player2_score_listner;
    private FirebaseAuth mAuth;
    /**
     * Each becomes 1 once that player's score node holds a final value; check_winner acts only
     * when both are 1.
     */
    private int player1_finished=0,player2_finished=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_results);

        // match_id names the child under "play area"; the extras must contain it, since getExtras
        // is dereferenced directly.
        match_id=getIntent().getExtras().getString("match_id");

        tv_player1=(TextView)findViewById(R.id.tv_player1);
        tv_player2=(TextView)findViewById(R.id.tv_player2);
        tv_player1_score=(TextView)findViewById(R.id.tv_player1_score);
        tv_player2_score=(TextView)findViewById(R.id.tv_player2_score);
        tv_winner=(TextView)findViewById(R.id.tv_winner);
        home=(Button)findViewById(R.id.btn_Home);
        online=(Button)findViewById(R.id.btn_replay);

        database=FirebaseDatabase.getInstance();
        mAuth=FirebaseAuth.getInstance();
        user=mAuth.getCurrentUser();
        // Same dot-to-'@' key as the matchmaking screen, used here for this user's playing and
        // rooms entries.
        uEmail=user.getEmail().replace('.','@');
        playArea=database.getReference("play area").child(match_id);
        Rooms=database.getReference("rooms");
        playing=database.getReference("playing");

         player1_listner=playArea.child("player1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    player1=dataSnapshot.getValue(String.class);
                    tv_player1.setText(player1);

                    // A new score listener is added each time the name node fires, and the field
                    // keeps only the latest one, which is the one cleanup detaches.
                    player1_score_listner=playArea.child(player1).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists())
                            {
                                player1_score=dataSnapshot.getValue(String.class);
                                tv_player1_score.setText(player1_score);
                                // "playing" is the placeholder written when the session starts;
                                // any other value counts as the player's final score and must
                                // parse as an integer in check_winner.
                                if(!player1_score.equalsIgnoreCase("playing")) {
                                    player1_finished=1;
                                    check_winner();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


         player2_listner=playArea.child("player2").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    player2=dataSnapshot.getValue(String.class);
                    tv_player2.setText(player2);

                    player2_score_listner=playArea.child(player2).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists())
                            {
                                player2_score=dataSnapshot.getValue(String.class);
                                tv_player2_score.setText(player2_score);
                                if(!player2_score.equalsIgnoreCase("playing")) {
                                    player2_finished=1;
                                    check_winner();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanup();
                Intent i=new Intent(OnlineResults.this,HomeScreen.class);
                startActivity(i);
            }
        });

        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanup();
                Intent i=new Intent(OnlineResults.this,OnlineGame.class);
                startActivity(i);
            }
        });

        // The placeholder winner written at session start also exists, so the buttons can become
        // visible before a real winner is stored, with final_winner holding the placeholder.
        winner_listener=playArea.child("winner").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists())
                {
                    final_winner=dataSnapshot.getValue(String.class);
                    tv_winner.setText("Winner: "+final_winner);
                    home.setVisibility(View.VISIBLE);
                    online.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Removing the "playing" and room entries lets this user pass check_is_playing in the next
     * matchmaking round. final_winner must already be set; the buttons that call this are made
     * visible in the same callback that assigns it, after both players' listeners are added.
     */
    private void cleanup() {

        playArea.child("player1").removeEventListener(player1_listner);
        playArea.child("player2").removeEventListener(player2_listner);
        playArea.child(player1).removeEventListener(player1_score_listner);
        playArea.child(player2).removeEventListener(player2_score_listner);
        playArea.child("winner").removeEventListener(winner_listener);
        // Only this user's entries are removed; rooms/<key> goes as a whole, including the flag
        // and player fields EnterRoom wrote there.
        playing.child(uEmail).removeValue();
        Rooms.child(uEmail).removeValue();

        // The shared play area is deleted only once a real winner is stored; while the placeholder
        // is still shown, the area stays so the other player's score can still arrive.
        if(!final_winner.equalsIgnoreCase("will be announced soon"))
        {
            // Read once, so a later match under the same key keeps its play area.
            playArea.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists())
                    {
                        playArea.removeValue();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Runs on every final-score update but acts only when both flags are 1. Scores compare as
     * integers and a tie goes to player2 because the test is strict: 42 against 42 sets winner to
     * player2. Both devices can reach this point and write the same value.
     */
    private void check_winner() {
        if(player1_finished==1 && player2_finished==1)
        {
            if(Integer.parseInt(player1_score)>Integer.parseInt(player2_score))
            {
                winner=player1;
            }
            else
            {
                winner=player2;
            }

            playArea.child("winner").setValue(winner);
        }


    }
}
