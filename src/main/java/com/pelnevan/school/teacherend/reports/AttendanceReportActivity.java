/*
 * Lets the teacher pick a month of the academic year and opens the class attendance report for it.
 * onCreate builds twelve Month-Year labels starting from the stored academic start date. onStart
 * binds these labels to a spinner whose listener records the chosen position and calendar month.
 * The button handler then sends both values to the class report screen.
 */
package com.pelnevan.school.teacherend.reports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelnevan.school.teacherend.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AttendanceReportActivity extends AppCompatActivity {
    final String CONFIG_FILE = "configurations";
    String[] month_list={"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November","December"};
    ArrayList<String> list=new ArrayList<>();  //Month-year labels of the academic year
    /**
     * pos indexes list, selected_month is 1 to 12, and startMonth is the zero-based month of the
     * academic start date. pos and selected_month stay 0 until the spinner reports a selection.
     */
    int pos,selected_month,startMonth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_report);
        getSupportActionBar().setTitle("Attendance Report");
        SharedPreferences sharedPreferences=getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        String aca_startdate=sharedPreferences.getString("aca_startdate","");
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        try {
            // With the default empty string, parse throws and the empty catch leaves list empty,
            // which the click handler checks for. parse runs before either loop, so list ends up
            // with either no labels or all twelve.
            Date date = sdf.parse(aca_startdate);
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            startMonth=date.getMonth();
            // For a start date in June of year Y, startMonth is 5. This loop adds June-Y through
            // December-Y, and the next loop adds January-(Y+1) through May-(Y+1). Each label is
            // also written back into month_list.
            for(int i=startMonth;i<month_list.length;i++)
            {
                month_list[i]=month_list[i]+"-"+calendar.get(Calendar.YEAR);
                list.add(month_list[i]);
            }
            for(int i=0;i<startMonth;i++)
            {
                month_list[i]=month_list[i]+"-"+(calendar.get(Calendar.YEAR)+1);
                list.add(month_list[i]);
            }
        }
        catch (Exception e)
        {

        }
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

    @Override
    public void onStart() {
        super.onStart();
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Spinner spinner=(Spinner)findViewById(R.id.monthspinner);
        ArrayAdapter arrayAdapter=new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,list);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pos=i;
                // With startMonth 5, position 0 gives (5+0)%12+1 = 6 (June) and position 7 gives
                // (12%12)+1 = 1 (January). This matches the label order built in onCreate.
                selected_month=((startMonth+i)%12)+1;    //Converts the zero-based calendar month to 1-12

                Log.d("Month",String.valueOf(selected_month));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void getAttendanceReportClick(View view){
        // With no start date there are no months to report on.
        if(list.isEmpty())
        {
            Toast.makeText(this,"The academic year start date is not available",Toast.LENGTH_SHORT).show();
            return;
        }
        // The implicit action opens the class report screen. That screen reads selected_month_id
        // as the month number and splits selected_month on "-" to get the year.
        Intent intent=new Intent("com.pelnevan.school.reports.CLASSATTENDACE_REPORT_ACTIVITY");
        intent.putExtra("selected_month_id",selected_month);
        intent.putExtra("selected_month",list.get(pos));
        Log.d("on click",String.valueOf(selected_month));

        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }
}
