/*
 * Builds the syllabus section's menu as a two-column grid of tiles, showing each of three entries
 * unless its flag in the app's preferences is false. A tap is routed by the tile's title to one of
 * three launch methods. The add entry opens a web-view screen by intent action, passing a title
 * and URL, while update and approval start their activities directly. Every launch plays the same
 * slide-in transition, and the fragment replaces the host's options menu with the global menu.
 */
package com.pelnevan.school.teacherend.syllabus;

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

public class SyllabusFragment extends Fragment{

    View view;
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_menu,null);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);

        // The shared menu layout also holds an access-restriction panel; this fragment hides it
        // and shows the grid, so the section never displays the restricted state.
        view.findViewById(R.id.ll_access_restrict).setVisibility(View.GONE);
        view.findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.CONFIG_FILE),Context.MODE_PRIVATE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);

        final ArrayList<MenuItem> menuItems = new ArrayList<>();
        // getBoolean defaults to true, so a missing flag shows the entry and only a stored false
        // hides it.
        if(sharedPreferences.getBoolean("addsyllabus",true))
            menuItems.add(new MenuItem("Add Syllabus Coverage", com.pelnevan.school.teacherend.R.drawable.icon_add_syllabus));

        if(sharedPreferences.getBoolean("updatesyllabus",true))
            menuItems.add(new MenuItem("Update Syllabus Coverage", com.pelnevan.school.teacherend.R.drawable.icon_update_syllabus));

        if(sharedPreferences.getBoolean("approvesyllabus",true))
            menuItems.add(new MenuItem("Syllabus Coverage Approval",com.pelnevan.school.teacherend.R.drawable.icon_syllabus_coverage_approval));

        MenuAdapter menuAdapter = new MenuAdapter(menuItems, getActivity(), new MenuButtonListener() {
            @Override
            public void onMenuButtonClick(int position) {
                // Dispatch is by title rather than position because hidden entries shift
                // positions: with only update and approval allowed, position 0 is update. The
                // titles here must match the ones added above exactly, or a tap does nothing.
                String title = menuItems.get(position).getTitle();
                if(title.equals("Add Syllabus Coverage")){
                    addSyllabusCoverage();
                }else if(title.equals("Update Syllabus Coverage")){
                    updateSyllabusCoverage();
                }else if(title.equals("Syllabus Coverage Approval")){
                    approveSyllabusCoverage();
                }

            }
        });
        recyclerView.setAdapter(menuAdapter);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers for onCreateOptionsMenu below, which clears whatever items the host activity
        // added and inflates the global menu in their place.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //Addsyllabus Coverage
    void addSyllabusCoverage(){
        // The web-view screen is reached by an implicit intent action, so some activity must
        // declare that action. Its title and the page address from the string resource travel as
        // the title and URL extras.
        Intent intent = new Intent("com.pelnevan.school.teacherend.WEBVIEW_ACTIVITY");
        intent.putExtra("title","Add Syllabus Coverage");
        intent.putExtra("URL",getString(R.string.addSyllabusCoverageurl));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }

    //Update Syllabus Coverage
    void updateSyllabusCoverage(){
        Intent intent = new Intent(getActivity(), UpdateSyllabusCoverageActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }


    //Approve Syllabus Coverage
    void approveSyllabusCoverage(){
        Intent intent = new Intent(getActivity(), ApproveSyllabusCoverageActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }

}
