package com.torrelia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.androidbox.R;

/**
 * Our objects to display in the ListView come from this class. We must extend BaseAdapter to define
 * out own custom views for our list item
 */
public class DrawerListAdapter extends BaseAdapter {
    // will need the context when inflating our custom view
    Context context;
    LayoutInflater inflater;

    // need three lists -- one for the title of the menu item, one for the subtitle, and one for the icons
    String[] titles;
    String[] subtitles;
    /**
     * The three arrays are read at the same position. subtitles and icons must be at least as long
     * as titles, since the count comes from titles alone.
     */
    int[] icons;

    /**
     * Constructor for our custom adapter. Here we initialize variables
     */
    public DrawerListAdapter(Context context, String[] titles, String[] subtitles, int[] icons) {
        super();
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /**
     * convertView is not reused. Each call inflates a new row and fills every field from the
     * arrays.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get inflater instance
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate our custom layout for the list item
        View row = inflater.inflate(R.layout.drawer_list_item, parent, false);

        // extract reference to each of the elements in our list item layout
        TextView txtTitle = (TextView) row.findViewById(R.id.title);
        TextView txtSubtitle = (TextView) row.findViewById(R.id.subtitle);
        ImageView imgIcon = (ImageView) row.findViewById(R.id.icon);

        // set the values for each element in the list item
        // according to the item in the array at the "position" int passed in
        txtTitle.setText(titles[position]);
        txtSubtitle.setText(subtitles[position]);
        // icons holds drawable resource ids, not bitmaps.
        imgIcon.setImageResource(icons[position]);

        return row;
    }

}
