/*
 * Shows the students of one subject session as rows with a three-state attendance toggle and posts
 * the teacher's choices back to the server. onCreate reads the request parameters and the title
 * parts from the launching intent. onStart reads the base url from preferences and, once per
 * instance, calls setView, which requests the list with this activity as callback, so getData
 * builds the rows. Rows and their click listeners write into attendanceDetails, keyed by student
 * id. The submit button joins that map into two matching comma-separated strings for
 * submitAttendance, which posts them to the same endpoint and closes the screen on success.
 */
package com.pelnevan.school.teacherend.subjectattendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.TriToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectAttendanceRecordActivity extends AppCompatActivity implements Callback{

    TableLayout tbAttendanceTable;
    Button btSubmitAttendance;
    ProgressDialog progressDialog;
    TextView tvStudentListMessge;
    SharedPreferences sh;
    String url;
    /**
     * Scratch fields that each loop pass in getData and each toggle click overwrite, so they hold
     * only the last values written.
     */
    int studentid;
    String rollno,name,attendance;
    /**
     * Current letter for each student id, filled with the shown state when rows are built and
     * updated on each toggle click; submit reads its values from this map alone.
     */
    HashMap<Integer,String> attendanceDetails;
    /**
     * Set false when a submit reply arrives and true only when that reply reports Success.
     */
    Boolean isAttendanceSubmitted = false;
    /**
     * Keeps onStart from requesting the list again when the activity returns to the foreground,
     * since addView would append a second copy of every row.
     */
    Boolean isLoaded=false;
    /**
     * Request parameters from the launching screen; the same map is sent to load the list and,
     * with Studentid and Attendance added, to submit.
     */
    HashMap<String, String> parameterMap;
    ImageView ivHoliday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_attendance_record);
        tbAttendanceTable = (TableLayout) findViewById(R.id.tb_attendanceTable);
        btSubmitAttendance = (Button) findViewById(R.id.bt_submitAttendance);
        tvStudentListMessge = (TextView)findViewById(R.id.tv_studentlistmessage);
        ivHoliday = (ImageView) findViewById(R.id.iv_stuattendanceholiday);
        Intent intent = getIntent();
        // The cast expects a HashMap of strings under the parameterMap extra; the map goes
        // unchanged into the load request.
        parameterMap = (HashMap<String, String>) intent.getSerializableExtra("parameterMap");
        // An absent subject or date extra appears as the text null, because the parts are joined
        // by string concatenation.
        getSupportActionBar().setTitle(intent.getStringExtra("subject")+" : "+intent.getStringExtra("date"));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true); //show back button
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("parameter",""+parameterMap);
        // Preferences are read on every start, before setView needs url; a missing url key gives
        // null, which concatenation turns into the text null in the request address.
        sh = getSharedPreferences(getResources().getString(R.string.CONFIG_FILE), Context.MODE_PRIVATE);
        url = sh.getString("url",null);
        if (isLoaded==false){
            setView();
            isLoaded =true;
        }
    }

    void setView(){
        attendanceDetails = new HashMap<Integer, String>();
        // Stays hidden until getData has added at least one row, so the submit handler never runs
        // on an empty map, where removing the trailing comma would fail.
        btSubmitAttendance.setVisibility(View.INVISIBLE);

        progressDialog = new ProgressDialog(this);
        // This activity is the callback, so the list response arrives in getData below.
        NetworkCall.networkCall(url + this.getResources().getString(R.string.url_subject_attendance),
                parameterMap,
                this, progressDialog, this);


        btSubmitAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuffer attendanceData = new StringBuffer();
                StringBuffer submitStudentId = new StringBuffer();
                // Values and keys are appended in the same pass, so the n-th letter belongs to the
                // n-th id even though HashMap order is unsorted; entries 12→P and 15→A give P,A
                // and 12,15 in matching order.
                for (Map.Entry<Integer, String> entry : attendanceDetails.entrySet())
                {
                    attendanceData.append(entry.getValue()+",");
                    submitStudentId.append(entry.getKey()+",");
                }
                // Drops the trailing comma the loop leaves after the last value.
                StringBuffer submitData = new StringBuffer(attendanceData.substring(0,attendanceData.length()-1));
                StringBuffer submitStudentIds = new StringBuffer(submitStudentId.substring(0,submitStudentId.length()-1));
                Log.v("submit_attendance_data",""+submitData);
                Log.v("submit_studentid_data",""+submitStudentIds);
                submitAttendance(submitData.toString(),submitStudentIds.toString());
            }
        });

    }

    /**
     * Adds the joined ids and letters to parameterMap and posts to the same address as the load;
     * the added keys stay in the map afterwards. The reply goes to its own callback rather than
     * getData, so the table is not rebuilt.
     */
    public void submitAttendance(String attendance, String studentid){
        parameterMap.put("Studentid",studentid);
        parameterMap.put("Attendance",attendance);
        // Each call replaces the field, so onDestroy can only cancel the most recent dialog.
        progressDialog = new ProgressDialog(SubjectAttendanceRecordActivity.this);
        NetworkCall.networkCall(url + this.getResources().getString(R.string.url_subject_attendance),
                parameterMap,
                this, progressDialog, new Callback() {
                    @Override
                    public void getData(String response) throws JSONException {
                        isAttendanceSubmitted = false;
                        try{
                            JSONObject myObject = new JSONObject(response);
                            String login = myObject.getString("login");
                            // the response must contain these fields as well
                            myObject.getString("attendance");
                            myObject.getString("studentid");
                            // Reached only when all three fields exist; a missing one throws into
                            // the catch below, so neither toast appears. The login text is
                            // compared ignoring case.
                            if(login.equalsIgnoreCase("Success"))
                            {
                                Toast.makeText(SubjectAttendanceRecordActivity.this, "Attendance is Successfully Submitted", Toast.LENGTH_SHORT).show();
                                isAttendanceSubmitted = true;
                                // Leaves through onBackPressed, which also plays the exit
                                // animation.
                                onBackPressed();
                            }else {
                                Toast.makeText(SubjectAttendanceRecordActivity.this, "Attendance is not Submitted.\n please try again", Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Builds the table from the load response and shows nothing unless login is Success. When
     * holiday is true, it hides the table and shows the holiday image and message. An empty
     * attendance array shows the no-record message instead. A JSON error stops the loop at that
     * item, keeping the rows already added while the submit button stays hidden.
     */
    @Override
    public void getData(String response) {
        try {

            JSONObject object = new JSONObject(response);
            if(object.getString("login").equalsIgnoreCase("Success")){
                if(!object.getBoolean("holiday")){
                    JSONArray jsonArray = object.getJSONArray("attendance");
                    if (jsonArray.length()==0){
                        ((LinearLayout) findViewById(R.id.li_studentattendancetable)).setVisibility(View.INVISIBLE);
                        tbAttendanceTable.setVisibility(View.INVISIBLE);
                        tvStudentListMessge.setVisibility(View.VISIBLE);
                        tvStudentListMessge.setText("There is no record of student attendance");
                    }else {

                        // Each item must supply studentid as an int and rollno, name and
                        // attendance as strings.
                        for (int i=0; i<jsonArray.length(); i++){
                            JSONObject jsnobject = jsonArray.getJSONObject(i);
                            studentid = jsnobject.getInt("studentid");
                            rollno = jsnobject.getString("rollno");
                            name = jsnobject.getString("name");
                            attendance = jsnobject.getString("attendance");
                            final TableRow studAttendanceRow;
                            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            studAttendanceRow = (TableRow) inflater.inflate(R.layout.row_subject_attendance, null);
                            ((TextView) studAttendanceRow.findViewById(R.id.tv_studRollno)).setText(rollno);
                            ((TextView) studAttendanceRow.findViewById(R.id.tv_studName)).setText(name);
                            Log.v("attendance Data", studentid + " " + rollno + " " + name+" "+attendance);
                            final TriToggleButton toggleButton = (TriToggleButton) studAttendanceRow.findViewById(R.id.toggle);
                            // Using the student id as the toggle's view id lets the click listener
                            // recover which student the row belongs to.
                            toggleButton.setId(studentid);
                            // State 0 is the starting state. A advances once to state 1 and L
                            // twice to state 2, matching the click mapping below. N is shown as
                            // state 0, P.
                            if (attendance.equalsIgnoreCase("P")||attendance.equalsIgnoreCase("N")) {
                                toggleButton.setButton(0);
                            } else if (attendance.equalsIgnoreCase("A")) {
                                toggleButton.nextState();
                            } else if (attendance.equalsIgnoreCase("L")) {
                                toggleButton.nextState();toggleButton.nextState();
                            }
                            // What the toggle shows is stored, as in class attendance, so rows
                            // that are never touched are submitted as they are shown.
                            attendanceDetails.put(studentid,toggleButton.getText().toString());
                            tbAttendanceTable.addView(studAttendanceRow);
                            toggleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    // State is read at click time, and the switch uses the same
                                    // mapping as the row setup: 0 is P, 1 is A and 2 is L.
                                    final int state = toggleButton.getState();
                                    // Once the loop ends, the shared studentid field holds the
                                    // last row's id, so the clicked row's student has to come from
                                    // the view id set above.
                                    studentid = view.getId();
                                    switch (state){
                                        case 1:
                                            attendanceDetails.put(studentid,"A");
                                            break;
                                        case 2:
                                            attendanceDetails.put(studentid,"L");
                                            break;
                                        case 0:
                                            attendanceDetails.put(studentid,"P");
                                            break;

                                    }
                                }
                            });
                        }
                        Log.v("attendanceDetails", ""+attendanceDetails);
                        // Shown only after the loop, so attendanceDetails has at least one entry
                        // whenever the button can be clicked.
                        btSubmitAttendance.setVisibility(View.VISIBLE);
                    }

                }else {
                    // On a holiday the table leaves the layout, and the submit button stays hidden
                    // from setView, so nothing can be submitted.
                    tbAttendanceTable.setVisibility(View.GONE);
                    tvStudentListMessge.setVisibility(View.VISIBLE);
                    ivHoliday.setVisibility(View.VISIBLE);
                    tvStudentListMessge.setText("You can not submit attendance because today is a holiday.");
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow is handled as a back press.
        if (id == android.R.id.home){

            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Sets the transition used as this activity leaves, for both the up arrow and the back
        // key.
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog that is still showing, so it is not left attached to the destroyed
        // activity's window.
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }
}
