/*
 * Inflates the activity_terms layout as this screen's content; it keeps no state and handles no
 * input.
 */
package obvovio.com.bookcricketrevive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the terms text.
 */
public class terms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
