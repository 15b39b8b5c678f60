/*
 * Edits three audio and feedback settings stored as 0/1 ints in the "MyPrefs" SharedPreferences
 * under music_flag, vibration_flag and game_sounds_flag, each read with a default of 1 when
 * absent. The checkboxes start from the stored values. Save writes all three and returns to
 * HomeScreen, while Cancel returns without writing. Pausing and resuming music depend on the music
 * value read at creation, not on the current checkbox.
 */
package obvovio.com.bookcricketrevive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class Settings extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    CheckBox Music, Vibration, GameSounds;
    Button Save, Cancel;
    /**
     * Values loaded once in onCreate; later checkbox changes do not update them.
     */
    int fMusic, fSounds, fVibrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_settings);

        // Marking music as playing makes the onResume that follows skip resumeMusic.
        HomeScreen.misPlaying = true;

        Music = (CheckBox)findViewById(R.id.chck_music);
        Vibration=(CheckBox)findViewById(R.id.chck_vibration);
        GameSounds=(CheckBox)findViewById(R.id.chck_sounds);
        Save = (Button)findViewById(R.id.button_save);
        Cancel=(Button)findViewById(R.id.button_cancel);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

         fMusic = sharedpreferences.getInt("music_flag",1);
         fVibrate = sharedpreferences.getInt("vibration_flag",1);
         fSounds = sharedpreferences.getInt("game_sounds_flag",1);


        // Any nonzero stored value counts as enabled.
        if(fMusic == 0){
            Music.setChecked(false);
        }
        else{
            Music.setChecked(true);
        }

        if(fVibrate == 0){
            Vibration.setChecked(false);
        }
        else{
            Vibration.setChecked(true);
        }

        if(fSounds == 0){
            GameSounds.setChecked(false);
        }
        else{
            GameSounds.setChecked(true);
        }

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedpreferences.edit();

                if(Music.isChecked()){
                    editor.putInt("music_flag", 1);
                }
                else{
                    editor.putInt("music_flag",0);
                }

                if(GameSounds.isChecked()){
                    editor.putInt("game_sounds_flag",1);
                }
                else{
                    editor.putInt("game_sounds_flag",0);
                }

                if(Vibration.isChecked()){
                    editor.putInt("vibration_flag",1);
                }
                else{
                    editor.putInt("vibration_flag",0);
                }

                // commit writes synchronously, so the new values are stored before the activity
                // switches.
                editor.commit();
                Intent home = new Intent(Settings.this, HomeScreen.class);
                startActivity(home);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                // finish removes Settings from the back stack, so Back from HomeScreen does not
                // return here.
                finish();
            }
        });


        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(Settings.this, HomeScreen.class);
                startActivity(home);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                finish();
            }
        });

    }
    @Override
    protected void onPause(){
        super.onPause();
        try{
            // Uses the music value from creation, so an unsaved change to the checkbox does not
            // affect pausing.
            if(fMusic != 0) {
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
        try{
            if(fMusic != 0) {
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
