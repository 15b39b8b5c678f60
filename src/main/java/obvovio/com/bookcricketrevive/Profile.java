/*
 * Shows the signed-in user's profile: name, email and photo come from the auth account, and best
 * score, matches played and matches won are each read once from users/<key>. A progress dialog
 * stays open until the matches_won read returns. The screen also keeps HomeScreen's shared music
 * flag in step with its own pause and resume.
 */
package obvovio.com.bookcricketrevive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Profile extends AppCompatActivity {

    ImageView Iv_photo;
    private String Display_name;
    private FirebaseDatabase database;
    TextView tv_display,tv_Email,tv_Best_score,tv_played,tv_won;
    private String uEmail;
    private Uri photo_url;
    private DatabaseReference myRef;
    private DatabaseReference matches_won;
    private DatabaseReference matches_played;
    private String replaced_Email;
    private String played="0";
    private String won="0";
    private ProgressDialog progress;
    FirebaseAuth mAuth;
    Button back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);

        progress=new ProgressDialog(this);
        progress.setTitle("loading");
        progress.setMessage("Loading Your Profile");
        progress.show();
        // With misPlaying set to true here, the first onResume after creation does not call
        // resumeMusic, because onResume acts only when the flag is false.
        HomeScreen.misPlaying=true;
        mAuth=FirebaseAuth.getInstance();

        back=(Button)findViewById(R.id.button_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the flag before leaving makes this screen's onPause skip pauseMusic, so
                // music is not paused on the way back to HomeScreen.
                HomeScreen.misPlaying=false;

                Intent home_intent=new Intent(Profile.this,HomeScreen.class);
                startActivity(home_intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });


        Display_name = mAuth.getCurrentUser().getDisplayName();
        uEmail = mAuth.getCurrentUser().getEmail();
        photo_url = mAuth.getCurrentUser().getPhotoUrl();

        database = FirebaseDatabase.getInstance();
        // Same dot-to-'@' key used elsewhere; the best score lives at users/<key>/<key>, beside
        // matches_won and matches_played.
        replaced_Email = uEmail.replace('.','@');
        myRef = database.getReference("users").child(replaced_Email).child(replaced_Email);
        matches_won=database.getReference("users").child(replaced_Email).child("matches_won");
        matches_played=database.getReference("users").child(replaced_Email).child("matches_played");

        tv_display = (TextView) findViewById(R.id.tv_displayName);
        tv_Email = (TextView) findViewById(R.id.tv_Email);
        tv_Best_score = (TextView) findViewById(R.id.tv_Best_Score);
        tv_played=(TextView)findViewById(R.id.tv_Matches_played);
        tv_won=(TextView)findViewById(R.id.tv_Matches_won);
        Iv_photo = (ImageView) findViewById(R.id.image_user);
        tv_display.setText(Display_name);
        tv_Email.setText(uEmail);

        //Display best score
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value is read as a String, and a missing node is shown as a best score of 0.
                if (snapshot.exists()) {
                    String Best_Score = snapshot.getValue(String.class);
                    tv_Best_score.setText("Best Score: "+Best_Score);
                }
                else { tv_Best_score.setText("Best Score: 0");}

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        matches_played.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the node is missing, "0" is shown.
                if (snapshot.exists()) {
                    played = snapshot.getValue(String.class);
                }
                tv_played.setText("Matches played: "+played);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        matches_won.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    won = snapshot.getValue(String.class);
                }

                tv_won.setText("Matches won: "+won);
                // The dialog closes once matches_won is read, whether or not that node exists;
                // the other two reads do not affect it.
                progress.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        //Display Profile Image
        Glide.with(this).load(photo_url).into(Iv_photo);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses only when HomeScreen.fMusic is non-zero and the flag says music is playing,
            // then clears the flag so the next onResume can resume it; any exception from the
            // shared service is swallowed.
            if (HomeScreen.fMusic!=0 && HomeScreen.misPlaying) {
                HomeScreen.mServ.pauseMusic();
                HomeScreen.misPlaying=false;
            }
        } catch (Exception e) {

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Mirror of onPause: resumes only when the flag says music is stopped, then sets the
            // flag again.
            if (HomeScreen.fMusic!=0 && !HomeScreen.misPlaying) {
                HomeScreen.mServ.resumeMusic();
                HomeScreen.misPlaying=true;
            }
        } catch (Exception e) {

        }

    }

}
