/*
 * Feeds the navigation drawer list one row per title string, inflating navigation_drawer_list_item
 * and setting its text view to the title at that position.
 */
package au.com.tellatro.visualizerpro.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.tellatro.visualizerpro.R;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<String> listTitle;
    private LayoutInflater inflater;

    public NavigationDrawerAdapter(Context context, ArrayList<String> listTitle) {
        this.context = context;
        this.listTitle = listTitle;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listTitle.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the title, so callers get the index back as an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder = new Holder();
        View view;
        // A new row is inflated on every call and convertView is not used, so Holder is only a
        // local container for the looked-up text view.
        view = inflater.inflate(R.layout.navigation_drawer_list_item, null);
        mHolder.tvTitle = view.findViewById(R.id.tv_title);

        mHolder.tvTitle.setText(listTitle.get(position));


        return view;
    }

    public class Holder {
        TextView tvTitle;
    }

}
