/*
 * Caches the six TextViews of one score row for reuse.
 */
package obvovio.com.bookcricketrevive;

import android.widget.TextView;

class ListNewsViewHolder
{
    TextView Name;
    TextView Runs;
    TextView Balls;
    TextView Fours;
    TextView Sixers;
    TextView SRate;
}
