/*
 * Shows a two-column grid with up to two leave tiles, each gated by a configuration preference
 * that defaults to true. Tapping a tile opens WebViewActivity with a title and the matching URL
 * resource. onCreate enables the options menu, and onCreateOptionsMenu replaces its contents with
 * the global menu. onCreateView inflates the shared menu layout, fills the item list and wires a
 * MenuAdapter whose listener looks up the tapped item in that same list.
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
public class LeaveFragment extends Fragment {
    RecyclerView rv;
    View view;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public LeaveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so the host calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu before inflating, so items left by an earlier screen do not pile up
        // alongside the global ones.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_menu, null);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);

        //Show All view components
        view.findViewById(R.id.ll_access_restrict).setVisibility(View.GONE);
        // The access-restriction panel from the shared layout is always hidden here and the grid
        // shown.
        view.findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);

        final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        //Loading data from configurations
        SharedPreferences sh = getActivity().getSharedPreferences(getString(R.string.CONFIG_FILE), Context.MODE_PRIVATE);
        //LEAVE ACCOUNT , LEAVE REQUEST
        if (sh.getBoolean("leaveacc", true))
            items.add(new MenuItem("Leave Account", R.drawable.leave_acc));
        // A missing key counts as true, so both tiles show until a preference turns one off.
        if (sh.getBoolean("leavereq", true))
            items.add(new MenuItem("Leave Request", R.drawable.leave_req));


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv.setLayoutManager(gridLayoutManager);

        final MenuAdapter adapter = new MenuAdapter(items, getActivity(), new MenuButtonListener() {
            @Override
            public void onMenuButtonClick(int position) {
                // Dispatch is by title string, so removing the first tile still works: Leave
                // Request then sits at position 0 and matches the second test. The literals must
                // equal those passed to MenuItem.
                String title = items.get(position).getTitle();

                if (title.equals("Leave Account")) {

                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("title", "Leave Account");
                    i.putExtra("URL", getString(R.string.leave_account));
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                }

                else if (title.equals("Leave Request")) {

                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("title", "Leave Request");
                    i.putExtra("URL", getString(R.string.leave_request));
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
        rv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        // Only forwards to the superclass; the grid is built entirely in onCreateView.
        super.onStart();
    }
}
