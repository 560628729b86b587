/*
 * Runs the navigation drawer's list. onCreateView makes the ListView, and the activity later calls
 * setUp with the drawer layout and the rows. Every row choice, whether tapped or made by setUp
 * itself, goes through selectItem to the activity's callback. setUp must come after onCreateView,
 * because it sets the adapter on the list that method made. It also wires an ActionBarDrawerToggle
 * so the action bar's home button opens and closes the drawer. The layout and toggle stay null
 * until setUp runs, so isDrawerOpen reports false before then.
 */
package com.pelnevan.school.teacherend.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The drawer list. The activity must implement NavigationDrawerCallbacks; setUp fills the list
 * and selects Home.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity; it receives the list position of each chosen row,
     * including position 0 chosen by setUp.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onOptionsItemSelected is not called, and the home button
        // never reaches the drawer toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, and that list is returned as the fragment's
        // whole view.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, ArrayList<NavItem> navItems) {
        // fragmentId names the view the drawer slides in; isDrawerOpen and selectItem test and
        // close that view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerListView.setAdapter(new NavigationAdapter(getActivity(), navItems));

        // Requires an AppCompatActivity with a support action bar, and the home button must be
        // enabled for the toggle to receive its taps.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Rebuilds the activity menu, which shows its items only while the drawer is closed.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
        // Choosing row 0 here makes the activity show its first section before any tap.
        selectItem(0);
    }

    private void selectItem(int position) {
        // Checks the row so the list highlights the current section.
        mDrawerListView.setItemChecked(position, true);
        // The null check covers a call made before setUp has stored the layout.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a home button tap to open or close the drawer; any other item falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
