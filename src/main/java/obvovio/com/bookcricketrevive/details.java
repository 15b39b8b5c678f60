/*
 * Shows a screen with a single button that starts Game with fixed extras: 5 overs, 2 wickets, Mode
 * 0 and competetion 1. This screen remains on the back stack behind Game.
 */
package obvovio.com.bookcricketrevive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class details extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        final Button start_match = (Button)findViewById(R.id.button_start_match);

        start_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Main = new Intent(details.this,Game.class);
                Main.putExtra("Overs",5);
                Main.putExtra("Wickets",2);
                Main.putExtra("Mode",0);
                Main.putExtra("competetion",1);
                startActivity(Main);
            }
        });
    }
}
