/*
 * Shows a two-column grid of homework menu tiles and opens WebViewActivity with a title and a URL
 * resource when a tile is tapped. Each tile appears only when its flag in the configuration
 * preferences is true or absent. onCreate turns on the options menu, and onCreateOptionsMenu swaps
 * in the global menu. onCreateView builds the item list, the MenuAdapter and a click listener that
 * reads back that same list.
 */
package com.pelnevan.school.teacherend.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevan.school.teacherend.utility.MenuAdapter;
import com.pelnevan.school.teacherend.utility.MenuButtonListener;
import com.pelnevan.school.teacherend.utility.MenuItem;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeworkFragment extends Fragment {
    RecyclerView rv;
    View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this flag the host never calls onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops whatever the menu already holds, so the global menu replaces those
        // items instead of being appended to them.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_menu, null);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);

        //Show All view components
        view.findViewById(R.id.ll_access_restrict).setVisibility(View.GONE);
        // The shared layout holds an access-restriction panel beside the grid; this screen always
        // hides the panel and shows the grid.
        view.findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv.setLayoutManager(gridLayoutManager);

        final ArrayList<MenuItem> items = new ArrayList<MenuItem>();

        //Loading data from configurations
        SharedPreferences sh = getActivity().getSharedPreferences(getString(R.string.CONFIG_FILE), Context.MODE_PRIVATE);

        //ADD HW/ASSIGN , RECORD
        if (sh.getBoolean("addhw", true))
            items.add(new MenuItem("Add Homework/Assignment", R.drawable.add_hw_icon));           //1

        // Both flags default to true, so a key missing from the preferences still shows its tile.
        if (sh.getBoolean("hwrecord", true))
            items.add(new MenuItem("Homework/Assignment Record", R.drawable.hw_record_icon));     //2

        final MenuAdapter adapter = new MenuAdapter(items, getActivity(), new MenuButtonListener() {
            @Override
            public void onMenuButtonClick(int position) {
                // The tile is picked by title, not by position, so a shorter list still maps
                // correctly. For example, with addhw false the record tile sits at position 0 and
                // still reaches the second branch. These literals must match the ones given to
                // MenuItem above.
                String title = items.get(position).getTitle();

                if (title.equals("Add Homework/Assignment")) {

                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("title", "Add HW/Assignment");
                    i.putExtra("URL", getString(R.string.hwurl));
                    startActivity(i);
                    // Called right after startActivity so the slide animation applies to this
                    // transition.
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }

                else if (title.equals("Homework/Assignment Record")) {


                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("title", "HW/Assignment Record");
                    i.putExtra("URL", getString(R.string.hwRecordurl));
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
        rv.setAdapter(adapter);
        return view;
    }
}
