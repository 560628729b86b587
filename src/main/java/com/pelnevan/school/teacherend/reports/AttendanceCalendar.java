/*
 * Shows one student's attendance for one month on a Caldroid calendar and colours each day by its
 * status. onStart reads the month, year and student from the intent, builds the calendar fragment
 * and calls loadCalendar. loadCalendar posts the division, month, year and student id to the
 * attendance report endpoint. Its callback turns the parallel status and day arrays into
 * day-to-colour backgrounds, then attaches the fragment and refreshes it. Later month changes on
 * the calendar call loadCalendar again, and the loaded flag stops the first month from being
 * fetched twice.
 */
package com.pelnevan.school.teacherend.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceCalendar extends AppCompatActivity {
    CaldroidFragment calendar;

    String CONFIG_FILE = "configurations";
    SharedPreferences sh;
    String url;
    ProgressDialog progressDialog;
    /**
     * Starts true so the first onChangeMonth callback is skipped, because onStart has already
     * requested that month. The listener then clears it, and every later month change triggers a
     * load.
     */
    boolean loaded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_calendar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity starts again, so the dialog, the calendar fragment
        // and the first load are rebuilt each time.
        progressDialog=new ProgressDialog(this);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra("studentName"));
        sh=getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        url=sh.getString("url",null);

        // monthid is 1 to 12, as sent by the class report rows. 0 is the fallback when the extra
        // is absent.
        final int month=getIntent().getIntExtra("monthid",0);
        final int year=getIntent().getIntExtra("year",0);
        calendar=new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt(CaldroidFragment.MONTH,month);
        args.putInt(CaldroidFragment.YEAR,year);
        calendar.setArguments(args);
        loadCalendar(month,year);

        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {

            }

            @Override
            public void onChangeMonth(int newMonth, int newYear) {
                super.onChangeMonth(newMonth, newYear);

                if(!loaded)
                {
                    // Skipped only for the first callback. After that, moving to another month
                    // fetches that month's data and recolours the calendar.
                    loadCalendar(newMonth,newYear);
                }
                loaded=false;

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    void loadCalendar(int month,int year)
    {
        final int monthid = month;
        final int yr = year;
        HashMap<String,String> hashMap=Utilities.fillBasicParameters(new HashMap<String, String>(),this);
        hashMap.put("Divid",sh.getString("divid",null));
        hashMap.put("Month",String.valueOf(month));
        hashMap.put("Year",String.valueOf(year));
        hashMap.put("Studentid",getIntent().getStringExtra("studentid"));

        NetworkCall.networkCall(url+getString(R.string.student_attendance_report), hashMap, this, progressDialog, new Callback() {
            @Override
            public void getData(String JSON) throws JSONException {
                try {
                    JSONObject jsonObject=new JSONObject(JSON);
                    // attendance holds the status letters and attendancedate holds the day of
                    // month at the same index, so both arrays are read with the same x.
                    JSONArray attendance=jsonObject.getJSONArray("attendance");
                    JSONArray attendancedate=jsonObject.getJSONArray("attendancedate");

                    HashMap<Date, Drawable> map=new HashMap<>();
                    int color;
                    if(attendance.length()!=0) {
                        for (int x = 0; x < attendance.length(); x++) {
                            String status = attendance.getString(x);
                            color=R.color.white;
                            Calendar cal=Calendar.getInstance();

                            // Calendar months are zero-based, hence monthid-1. For example,
                            // monthid 3 and day 14 give the 14th of March of yr.
                            cal.set(yr,monthid-1,attendancedate.getInt(x));

                            Date nativeDate=cal.getTime();
                            Log.d("Date",nativeDate.toString() + " "+nativeDate.getYear());
                            // P maps to green, A to red and L to yellow. Any other status keeps
                            // the white set above.
                            if (status.equalsIgnoreCase("P"))
                                color=R.color.green;
                            else if (status.equalsIgnoreCase("A"))
                                color=R.color.red;
                            else if (status.equalsIgnoreCase("L"))
                                color=R.color.yellow;

                            map.put(nativeDate,new ColorDrawable(getResources().getColor(color)));

                        }

                        Log.d("map",map.toString());
                        // An empty attendance array skips this step, but the finally block still
                        // shows the calendar.
                        calendar.setBackgroundDrawableForDates(map);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                finally
                {
                    // Runs after a success or after any parse failure, so the calendar is attached
                    // and redrawn even when the response can't be read. Each load replaces the
                    // container's fragment with the same calendar instance.
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.attendanceCalendar, calendar);
                    fragmentTransaction.commit();
                    calendar.refreshView();
                }
            }
        });

    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }

    /**
     * Progress Dialog should dismiss onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only while the dialog is still showing, which covers the activity closing while
        // a request still has the dialog up.
        if(progressDialog!=null&&progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }
}
