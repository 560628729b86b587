/*
 * Shows a table of the division's students with their present, absent and leave day counts for one
 * month. Tapping a row opens that student's day-by-day calendar. The month number and the
 * Month-Year label come from the intent. loadDataFromNet posts the division, month and year to the
 * class report endpoint and rebuilds the rows from parallel JSON arrays. Data loads on the first
 * onStart and again whenever refresh is chosen. Each row keeps its student id as its view id so
 * the click handler can pass it on.
 */
package com.pelnevan.school.teacherend.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAttendanceReportActivity extends AppCompatActivity {
    String CONFIG_FILE="configurations";
    TableLayout attendanceTable;
    SharedPreferences sh;
    String url;
    int monthID;
    ProgressDialog progressDialog;
    /**
     * Set after the first load in onStart, so returning from a student's calendar does not fetch
     * again. The refresh menu item reloads regardless of this flag.
     */
    boolean loaded=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_classattendace);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Month wise Attendance");
        attendanceTable = (TableLayout) findViewById(R.id.attendancereporttable);
        // 1 to 12, as sent by the month picker. Defaults to 1 when the extra is missing.
        monthID=getIntent().getIntExtra("selected_month_id",1);

        progressDialog=new ProgressDialog(this);
        sh=getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        url=sh.getString("url",null);
        TextView textView=(TextView)findViewById(R.id.attendancemonth);
        textView.setText("Attendance Report of Month "+getIntent().getStringExtra("selected_month"));
        if(!loaded) {
            loadDataFromNet();
            loaded= true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }
        else if(id== R.id.refresh)
        {
            // Reloads unconditionally. The callback clears the old rows before adding new ones, so
            // repeated refreshes do not stack rows.
            loadDataFromNet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void loadDataFromNet()
    {
        // Expects a "Month-Year" label, and monthYearParts[1] is used as the year. It is sent to
        // the server as text and parsed to int for the calendar.
        String monthYearData=getIntent().getStringExtra("selected_month");
        // For a label March-Y, the split yields {March, Y}.
        final String monthYearParts[]=monthYearData.split("-");
        Log.d("year",""+monthYearParts[1]);
        HashMap<String,String> hashMap= Utilities.fillBasicParameters(new HashMap<String, String>(),this);
        hashMap.put("Divid",sh.getString("divid",null));
        hashMap.put("Month",String.valueOf(monthID));
        hashMap.put("Year",monthYearParts[1]);
        NetworkCall.networkCall(url+getString(R.string.class_attendance_report), hashMap, this, progressDialog, new Callback() {
            @Override
            public void getData(String JSON) throws JSONException {
                try{
                    Log.d("ClassAttendanceJSON",JSON);
                    JSONObject jsonObject=new JSONObject(JSON);

                    // All six arrays are read with the same index i, and the loop stops at
                    // studentName's length. They are expected to be equally long and in the same
                    // student order.
                    JSONArray studentName= jsonObject.getJSONArray("student");
                    JSONArray rollNo=jsonObject.getJSONArray("rollno");
                    JSONArray presentDays=jsonObject.getJSONArray("presentdays");
                    JSONArray absentDays=jsonObject.getJSONArray("absentdays");
                    JSONArray leaveDays=jsonObject.getJSONArray("leavedays");
                    JSONArray studentIdlist=jsonObject.getJSONArray("studentid");

                    // keep the header row, drop the rows of the previous load
                    if(attendanceTable.getChildCount()!=1)
                        attendanceTable.removeViews(1,attendanceTable.getChildCount()-1);
                    // A getInt or getString failure inside the loop jumps to the catch, and the
                    // rows added before it stay in the table.
                    for(int i=0;i<studentName.length();i++)
                    {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final TableRow tr = (TableRow) inflater.inflate(R.layout.row_view_classattendance, null);
                        TextView textView=(TextView)tr.findViewById(R.id.attendance_sturollno);
                        textView.setText(String.valueOf(rollNo.getInt(i)));
                        textView=(TextView)tr.findViewById(R.id.attendance_stuname);
                        textView.setText(studentName.getString(i));
                        textView=(TextView)tr.findViewById(R.id.attendance_stupresent);
                        textView.setText(String.valueOf(presentDays.getInt(i)));
                        textView=(TextView)tr.findViewById(R.id.attendance_stuabsent);
                        textView.setText(String.valueOf(absentDays.getInt(i)));
                        textView=(TextView)tr.findViewById(R.id.attendance_stuleave);
                        textView.setText(String.valueOf(leaveDays.getInt(i)));
                        // The student id becomes the row's view id. The click handler reads it
                        // back through view.getId(), where view is the tapped row, so no separate
                        // lookup is kept.
                        tr.setId(studentIdlist.getInt(i));
                        attendanceTable.addView(tr);
                        tr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The highlight stays on the row after returning from the
                                // calendar, because rows are only rebuilt on the next load.
                                tr.setBackgroundColor(Color.parseColor("#dae5e8"));
                                tr.setDividerDrawable(getResources().getDrawable(R.drawable.tablerow_border));
                                // The calendar screen reads these four extras. monthid stays 1 to
                                // 12, and that screen subtracts one itself when it builds dates.
                                Intent intent=new Intent("com.pelnevan.school.reports.ATTENDACE_CALENDAR_ACTIVITY");
                                intent.putExtra("monthid",monthID);
                                intent.putExtra("year",Integer.parseInt(monthYearParts[1]));
                                intent.putExtra("studentName",((TextView)view.findViewById(R.id.attendance_stuname)).getText());
                                intent.putExtra("studentid",String.valueOf(view.getId()));
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);

                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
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
        // Cancels only while the dialog is still showing, such as when the activity closes while a
        // report request is in flight.
        if(progressDialog!=null&&progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }
}
