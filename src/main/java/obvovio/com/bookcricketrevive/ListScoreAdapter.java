/*
 * Adapts a list of string maps to score rows, one map per row with the keys Name, Runs, Balls,
 * Fours, Sixers and SRate. getView inflates list_row only when no recycled view is passed in,
 * stores a ListNewsViewHolder in that view's tag, and reuses the holder for later rows.
 */
package obvovio.com.bookcricketrevive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class ListScoreAdapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public ListScoreAdapter(Activity act, ArrayList<HashMap<String, String>> arraylist)
    {

        activity = act;
        data = arraylist;

    }


    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the row map; callers wanting the data must index the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override

    public View getView(int position, View view, ViewGroup parent)
    {
        View vi = view;
        final ListNewsViewHolder newsview;
        // A null view means nothing to recycle, so the row is inflated and its views are looked up
        // once.
        if (vi == null)
        {
            newsview = new ListNewsViewHolder();

            vi = LayoutInflater.from(activity).inflate(R.layout.list_row, parent, false);
            newsview.Name = (TextView) vi.findViewById(R.id.tv_player);
            newsview.Runs = (TextView) vi.findViewById(R.id.tv_bruns);
            newsview.Balls = (TextView) vi.findViewById(R.id.tv_bballs);
            newsview.Fours = (TextView) vi.findViewById(R.id.tv_fourcount);
            newsview.Sixers = (TextView) vi.findViewById(R.id.tv_sixcount);
            newsview.SRate = (TextView) vi.findViewById(R.id.tv_strikerate);
            vi.setTag(newsview);
        } else
        {
            newsview = (ListNewsViewHolder) vi.getTag();
        }
        // Each text view's id is replaced by the row position, so on reuse the views are reached
        // through the holder, not by their layout ids.
        newsview.Name.setId(position);
        newsview.Runs.setId(position);
        newsview.Balls.setId(position);
        newsview.Fours.setId(position);
        newsview.Sixers.setId(position);
        newsview.SRate.setId(position);
        HashMap<String, String> row = data.get(position);

        // A failure partway through leaves the remaining views with whatever text a recycled row
        // held.
        try
        {
            newsview.Name.setText(row.get("Name"));
            newsview.Runs.setText(row.get("Runs"));
            newsview.Balls.setText(row.get("Balls"));
            newsview.Fours.setText(row.get("Fours"));
            newsview.Sixers.setText(row.get("Sixers"));
            newsview.SRate.setText(row.get("SRate"));
        } catch (Exception e)
        {

        }


        return vi;
    }
}
