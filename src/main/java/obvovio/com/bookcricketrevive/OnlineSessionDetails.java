/*
 * Starts an online match between the two players handed over by matchmaking: it writes the shared
 * play area under the joined player keys, then opens Game in multiplayer mode for that area.
 */
package obvovio.com.bookcricketrevive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class OnlineSessionDetails extends AppCompatActivity {

    TextView  player1;
    TextView player2;
    String user1,user2;
    private FirebaseDatabase database;
    private DatabaseReference Rooms,playArea;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private String uEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_session_details);

        Bundle bundle=getIntent().getExtras();
        user1=bundle.getString("player1");
        user2=bundle.getString("player2");

        player1=(TextView)findViewById(R.id.tv_player1);
        player2=(TextView)findViewById(R.id.tv_player2);

        player1.setText(user1);
        player2.setText(user2);

        database=FirebaseDatabase.getInstance();
        mAuth=FirebaseAuth.getInstance();
        user=mAuth.getCurrentUser();
        uEmail=user.getEmail().replace('.','@');
        Rooms=database.getReference("rooms");
        // The area key is user1+user2; for example, a@x@com and b@y@com give a@x@comb@y@com. Both
        // devices receive the room owner as user1, so they address the same area.
        playArea=database.getReference("play area").child(user1+user2);

        try
        {
            playArea.child("player1").setValue(user1);
            playArea.child("player2").setValue(user2);
            // Each score starts as "playing" and the winner as a placeholder, values that
            // OnlineResults treats as unfinished.
            playArea.child(user1).setValue("playing");
            playArea.child(user2).setValue("playing");
            playArea.child("winner").setValue("will be announced soon");
        }
        catch (Exception e)
        {}

        Intent myIntent=new Intent(OnlineSessionDetails.this,Game.class);

        // Fixed match settings of 5 overs and 2 wickets, plus the mode flags and play area id, are
        // passed to Game.
        myIntent.putExtra("Overs",5);
        myIntent.putExtra("Wickets",2);
        myIntent.putExtra("Mode",0);
        myIntent.putExtra("competetion",1);
        myIntent.putExtra("multiplayer",1);
        myIntent.putExtra("playAreaId",user1+user2);

        startActivity(myIntent);

    }

}
