/*
 * Menu of meeting features, shown only when the "isclassteacher" preference is true; otherwise the
 * grid is hidden and an access-restriction layout appears instead. For class teachers it builds a
 * two-column grid with up to two entries, each added unless its own preference flag is false, and
 * a missing flag counts as true. Clicks are routed by comparing the item's title, so the titles
 * given to MenuItem and the strings checked in the listener must stay identical.
 */
package com.pelnevan.school.teacherend.meeting;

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
import android.widget.LinearLayout;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.main.WebViewActivity;
import com.pelnevan.school.teacherend.utility.MenuAdapter;
import com.pelnevan.school.teacherend.utility.MenuButtonListener;
import com.pelnevan.school.teacherend.utility.MenuItem;

import java.util.ArrayList;

public class MeetingFragment extends Fragment {
    View view;
    RecyclerView recyclerView;
    LinearLayout llAccessRestrict;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items the host activity already added, so only the global menu shows.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu, null);
        llAccessRestrict = (LinearLayout) view.findViewById(R.id.ll_access_restrict);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.CONFIG_FILE), Context.MODE_PRIVATE);
        // A missing "isclassteacher" flag counts as false, so access stays restricted until the
        // flag is stored as true.
        if(!sharedPreferences.getBoolean("isclassteacher",false)) {
            recyclerView.setVisibility(View.GONE);
            llAccessRestrict.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            llAccessRestrict.setVisibility(View.GONE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Adapter positions index into this list, so a position depends on which flags are on:
            // with meeting attendance turned off, position 0 is Student Meeting Details.
            final ArrayList<MenuItem> items = new ArrayList<>();
            if(sharedPreferences.getBoolean("studentmeetingattendance",true))
                items.add(new MenuItem("Meeting Attendance", R.drawable.meeting_attendance));
            if(sharedPreferences.getBoolean("meetingdetails",true))
                items.add(new MenuItem("Student Meeting Details", R.drawable.meeting_details));
            MenuAdapter adapter = new MenuAdapter(items, getActivity(), new MenuButtonListener() {
                @Override
                public void onMenuButtonClick(int position) {
                    String selectedItem = items.get(position).getTitle();
                    // Matched by title text, not by position, because positions shift when an item
                    // is left out.
                    if (selectedItem.equals("Meeting Attendance")) {
                        startActivity(new Intent(getActivity(), MeetingListActivity.class));
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                    else if (selectedItem.equals("Student Meeting Details")){
                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                        i.putExtra("title", "Student Meeting Details");
                        // WebViewActivity gets the page address from a string resource under the
                        // "URL" extra and its title under "title".
                        i.putExtra("URL", getString(R.string.meetingDetailsurl));
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
