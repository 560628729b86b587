/*
 * Shows the week's timetable as seven swipeable pages, Monday to Sunday, with a day label and
 * arrow buttons that move between pages. On start, the "ttflag" preference decides the path. When
 * it is false, the timetable is downloaded and written to the local database, the flag is set, and
 * then the pager is attached. When it is true, the pager is attached at once from the stored rows.
 * Each page is a TimeTableViewPagerFragment built for its position. refreshDetails clears the
 * stored rows and downloads again.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevan.school.teacherend.database.TimeTableDataSource;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableFragment extends Fragment {

    TimeTableAdapter adapter;
    ViewPager mViewPager;
    View view;
    TextView tvDay;
    ImageButton ibLeftArrow, ibRightArrow;
    final String CONFIG_FILE = "configurations";
    ProgressDialog progressDialog;

    /**
     * Indexed by pager position, so position 0 is Monday and 6 is Sunday. The adapter's count of 7
     * and the day index in loadView both depend on this order.
     */
    String[] weekdays = new String[]{"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.timetable, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * All setup runs on every start. Each return to this fragment makes a new dialog, new
     * listeners and a new adapter, and it downloads again whenever "ttflag" is still false.
     */
    @Override
    public void onStart() {
        super.onStart();
        progressDialog = new ProgressDialog(getActivity());

        //get storage
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);

        // True only after a complete download was stored; false means the cache is empty or
        // incomplete.
        boolean ttFlag = sharedPreferences.getBoolean("ttflag", false);

        tvDay = (TextView) view.findViewById(R.id.etDay);

        ibLeftArrow = (ImageButton) view.findViewById(R.id.tt_left_arrow);
        ibLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager keeps the index within its pages, so pressing left on Monday stays on
                // Monday. Until loadView attaches the adapter, the arrows do nothing.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });

        ibRightArrow = (ImageButton) view.findViewById(R.id.tt_right_arrow);
        ibRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });


        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        adapter = new TimeTableAdapter(getChildFragmentManager());

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the day label in step with both swipes and arrow presses.
                tvDay.setText(weekdays[position]);

                Log.d("Selected", String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // On false, the pager gets its adapter only after a download succeeds. On true, the stored
        // rows are shown at once.
        if (!ttFlag) {

            loadTimetableDetails();

        } else {

            loadView();

        }

    }


    /**
     * Cached rows are cleared first so the download replaces them instead of adding to them, and
     * "ttflag" is cleared with them so a failed download runs again at the next start. If
     * clearing fails, it is only logged and the download still runs.
     */
    public void refreshDetails() {

        try {
            TimeTableDataSource timeTableDataSource = new TimeTableDataSource(getActivity());
            timeTableDataSource.open();
            timeTableDataSource.deleteTimeTableData();
            timeTableDataSource.close();
            getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit().putBoolean("ttflag", false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //load timetable details from server
        loadTimetableDetails();

    }

    void loadTimetableDetails() {


        //get storage
        SharedPreferences configPrefs = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);

        String url = configPrefs.getString("url", null);

        //fill basic parameters
        HashMap<String, String> values = Utilities.fillBasicParameters(new HashMap<String, String>(), getActivity());

        // The reply must hold six parallel arrays, with one value per timetable entry at the same
        // index in each.
        NetworkCall.networkCall(url + getString(R.string.timetable), values, getActivity(), progressDialog, new Callback() {
            @Override
            public void getData(String data) throws JSONException {

                //parsing json data in form of String
                TimeTableDataSource timeTableDataSource = new TimeTableDataSource(getActivity());
                try {

                    timeTableDataSource.open();
                    // Rows left by an earlier download that failed midway are replaced, not added to.
                    timeTableDataSource.deleteTimeTableData();

                    JSONObject object = new JSONObject(data);

                    JSONArray slotArray = object.getJSONArray("slot");
                    JSONArray timeslotArray = object.getJSONArray("timeslot");
                    JSONArray subjectArray = object.getJSONArray("subjectname");
                    JSONArray classArray = object.getJSONArray("class");
                    JSONArray dayArray = object.getJSONArray("day");
                    JSONArray periodArray = object.getJSONArray("period");

                    // slotArray sets the entry count. If another array is shorter, its get throws,
                    // and the catch below closes the database. The flag then stays false, so the
                    // next start downloads again.
                    for (int i = 0; i < slotArray.length(); i++) {

                        String stringPeriod = periodArray.getString(i);
                        int period = 0;
                        // An empty period becomes 0, which the day page shows as "-"; a value such
                        // as "3" is stored as 3.
                        if (!stringPeriod.equals(""))
                            period = Integer.parseInt(stringPeriod);

                        timeTableDataSource.createTimeTableEntry(
                                Integer.parseInt(slotArray.getString(i)),
                                timeslotArray.getString(i),
                                classArray.getString(i),
                                subjectArray.getString(i),
                                dayArray.getInt(i),
                                period
                        );
                    }

                    timeTableDataSource.close();

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
                    // Set only after every row is written, so a download that fails midway never
                    // marks the cache as ready.
                    editor.putBoolean("ttflag", true);
                    editor.commit();

                    // The pager is attached only now, so its pages read the database after it has
                    // been filled.
                    loadView();

                } catch (Exception e) {
                    timeTableDataSource.close();
                    // On failure the pager stays without an adapter, so no day pages appear until
                    // a later download succeeds.
                    Log.d("Failed", e.toString());
                }

            }
        });


    }


    void loadView() {
        // Day pages are created only from this point on, and each one reads its own day from the
        // database.
        mViewPager.setAdapter(adapter);

        Calendar calendar = Calendar.getInstance();

        // shift so that Monday is index 0
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        // The label is set here directly, because selecting the page that is already current may
        // raise no page-selected event.
        tvDay.setText(weekdays[day]);

        mViewPager.setCurrentItem(day);
    }

    /**
     * Uses the child fragment manager, so the pages belong to this fragment. The state adapter may
     * drop off-screen pages and rebuild them later through getItem.
     */
    public class TimeTableAdapter extends FragmentStatePagerAdapter {

        TimeTableAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed on as the day id, so page 0 queries the database for day 0.
            return TimeTableViewPagerFragment.createDayFragment(position);
        }

        @Override
        public int getCount() {
            return 7;
        }
    }


    //close progress dialog if visible
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same reason as in the activity: a dialog left open by a pending download is cancelled
        // when the fragment goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

}
