/*
 * Builds the rows of the navigation drawer list from NavItem entries, giving each row the item's
 * title and an icon found through its drawable resource name. A new row is inflated for each
 * position on each call.
 */
package com.pelnevan.school.teacherend.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationAdapter extends ArrayAdapter {
    Context context;
    ArrayList<NavItem> items;

    NavigationAdapter(Context context, ArrayList<NavItem> items) {
        // -1 stands in for a row layout id because getView is overridden and inflates its own
        // layout.
        super(context, -1, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItem item = items.get(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_navigationdrawer, null, false);
        TextView title = (TextView) rowView.findViewById(R.id.navi_itemname);
        title.setText(item.getTitle());

        ImageView image = (ImageView) rowView.findViewById(R.id.navi_image);
        // The icon is looked up by its drawable resource name
        image.setImageResource(image.getContext().
                getResources().
                getIdentifier(item.getIcon(),"drawable", image.getContext().getPackageName()));
        return rowView;
    }
}
