/*
 * Builds the reports menu as a two-column grid, but only for class teachers; everyone else sees
 * the access-restriction panel instead. The class-teacher flag and the per-report switch both come
 * from the shared configuration preferences. Tapping the attendance entry opens the month picker
 * screen.
 */
package com.pelnevan.school.teacherend.reports;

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
import com.pelnevan.school.teacherend.utility.MenuAdapter;
import com.pelnevan.school.teacherend.utility.MenuButtonListener;
import com.pelnevan.school.teacherend.utility.MenuItem;

import java.util.ArrayList;

public class ReportsFragment extends Fragment {
    RecyclerView recyclerView;
    LinearLayout llAccessRestrict;
    View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the global menu shows while
        // this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.global,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu,null);
        llAccessRestrict = (LinearLayout) view.findViewById(R.id.ll_access_restrict);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        SharedPreferences sh=getActivity().getSharedPreferences(getString(R.string.CONFIG_FILE), Context.MODE_PRIVATE);

        //Restricting access unless class teacher
        boolean isClassTeacher=sh.getBoolean("isclassteacher",false);
        if(!isClassTeacher)
        {
            recyclerView.setVisibility(View.GONE);
            llAccessRestrict.setVisibility(View.VISIBLE);       }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            llAccessRestrict.setVisibility(View.GONE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            final ArrayList<MenuItem> items = new ArrayList<>();
            // Unlike the class-teacher flag, this defaults to true, so the entry shows unless the
            // preference is stored as false. When it is false the grid is empty.
            boolean attendanceReport=sh.getBoolean("attendancereport",true);
            if(attendanceReport) {
                items.add(new MenuItem("Attendance Report", R.drawable.attendance_report_icon));
            }
            MenuAdapter menuAdapter = new MenuAdapter(items, getActivity(), new MenuButtonListener() {
                @Override
                public void onMenuButtonClick(int pos) {
                    // Matches on the displayed title, so this string and the one in the add call
                    // above must stay identical.
                    if (items.get(pos).getTitle().equals("Attendance Report")) {
                        startActivity(new Intent(getActivity(), AttendanceReportActivity.class));
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            });
            recyclerView.setAdapter(menuAdapter);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
