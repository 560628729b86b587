/*
 * Builds a two-column grid menu of exam screens and opens the matching search activity when an
 * entry is tapped. Which entries appear depends on boolean flags in the configuration preferences.
 * onCreateView inflates the menu layout, fills a MenuItem list and hands it to a MenuAdapter. Its
 * click listener maps the tapped position back to that same list and dispatches on the item's
 * title. onCreate turns on the options menu, and onCreateOptionsMenu replaces that menu with the
 * global one.
 */
package com.pelnevan.school.teacherend.exam;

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

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.MenuAdapter;
import com.pelnevan.school.teacherend.utility.MenuButtonListener;
import com.pelnevan.school.teacherend.utility.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ExamFragment extends Fragment {

    RecyclerView recyclerView;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.fragment_menu,null);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.recyclerview);
        // Forces the grid visible and the access-restriction panel hidden, whatever the layout's
        // defaults are.
        rootView.findViewById(R.id.ll_access_restrict).setVisibility(View.GONE);
        rootView.findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);

        SharedPreferences sh_config=getActivity().getSharedPreferences(getString(R.string.CONFIG_FILE),Context.MODE_PRIVATE);

        RecyclerView.LayoutManager layoutManager=new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);

        final List<MenuItem> items=new ArrayList<>();
        // Each flag defaults to true, so an entry disappears only when the configuration stores
        // false; with both flags false the grid is empty.
        if(sh_config.getBoolean("examresultparameter",true)) {
            MenuItem menudata = new MenuItem("Exam Result Parameter", R.drawable.icon_exam_parameter_result);
            items.add(menudata);
        }
        if(sh_config.getBoolean("examresult",true)) {
            MenuItem menudata = new MenuItem("Exam Result", R.drawable.icon_exam_result);
            items.add(menudata);
        }

        MenuAdapter adapter = new MenuAdapter(items,getActivity(),new MenuButtonListener(){
            @Override
            public void onMenuButtonClick(int position) {
                // The position indexes the same list the adapter was built from, so it stays
                // correct whichever entries were left out; with only examresult enabled, position
                // 0 is Exam Result.
                String title=items.get(position).getTitle();

                // These titles must match the strings used when the items were built, or a tap
                // opens nothing.
                if(title.equals("Exam Result Parameter")){
                    Intent intent = new Intent(getActivity(),ExamParameterSearchActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                else if(title.equals("Exam Result")){
                    Intent intent = new Intent(getActivity(),ExamSearchActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
        recyclerView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already added by the host, so only the global menu shows.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
