/*
 * Shows the roster of one meeting as a table with a toggle per student, lets the teacher mark each
 * student absent or present, and sends the marks to the server. onCreate reads the server base URL
 * from preferences and the meeting id and name from the launching intent. onStart wires the submit
 * button and triggers the first load. loadDataFromNet rebuilds the table and fills the shared
 * attendaceDetails map, keyed by student id in roster order, and each toggle's listener keeps that
 * map in step with the screen. submitAttendance sends the map as two parallel comma-separated
 * strings, and loadViewAfterSubmit sets the toggles from the ids and statuses the server sends
 * back.
 */
package com.pelnevan.school.teacherend.meeting;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingAttendanceActivity extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the server URL and the division id.
     */
    final String CONFIG_FILE = "configurations";
    ProgressDialog progressDialog;
    SharedPreferences sh;
    String url;
    int meetingId;
    /**
     * Set only after a roster response parses without error; while it is true onStart skips the
     * fetch, so coming back to this screen keeps the table as it is.
     */
    boolean loaded = false;
    /**
     * Number of rows the server reports; the row loop reads every JSON array up to this index.
     */
    int count;
    TableLayout table;
    Button butSubmitAttendance;

    /**
     * Student id to the status string that gets submitted. Insertion order is roster order, so the
     * id list and status list built on submit line up entry by entry, and a later put for the same
     * id replaces the value instead of adding an entry.
     */
    LinkedHashMap<Integer,String> attendaceDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_attendance);
        attendaceDetails = new LinkedHashMap<>();
        sh = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
        // Every request appends a path from string resources to this base URL.
        url = sh.getString("url", null);

        // Becomes -1 when the intent has no meetingId extra, and is sent to the server as is.
        meetingId = getIntent().getIntExtra("meetingId",-1);

        getSupportActionBar().setTitle(getIntent().getStringExtra("meetingName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The submit result message stays hidden until a submit response arrives.
        findViewById(R.id.txtMeetAttSubmitMsg).setVisibility(View.GONE);

        butSubmitAttendance = ((Button) findViewById(R.id.submit_meeting_attendance));
        // Hidden until a roster response arrives, so nothing can be submitted before the table has
        // data.
        butSubmitAttendance.setVisibility(View.GONE);
        table = (TableLayout) findViewById(R.id.meetingTable);
        butSubmitAttendance.setText("Submit Attendance");


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // One dialog, created on each start, is shared by the roster load and the submit call.
        progressDialog = new ProgressDialog(this);

        butSubmitAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty or unloaded roster has nothing to submit.
                if (attendaceDetails.isEmpty())
                    return;

                // Both lists come from the same pass over the map, so the i-th status belongs to
                // the i-th id.
                StringBuffer strAttendance = new StringBuffer();
                StringBuffer strStudentId = new StringBuffer();

                for (Map.Entry<Integer, String> entry : attendaceDetails.entrySet()) {

                    strAttendance.append(entry.getValue() + ",");
                    strStudentId.append(entry.getKey() + ",");

                }

                // The map is not empty here, so each buffer ends with exactly one comma to strip;
                // for {12: "P", 15: "A"} this yields "P,A" and "12,15".
                StringBuffer Attendance = new StringBuffer(strAttendance.substring(0, strAttendance.length() - 1));
                StringBuffer Studentid = new StringBuffer(strStudentId.substring(0, strStudentId.length() - 1));

                Log.d("Attendance", Attendance.toString());
                Log.d("StudentId", Studentid.toString());
                submitAttendance(Attendance.toString(),Studentid.toString());
            }
        });

        // Only the first start fetches the roster; the refresh menu item forces a reload.
        if (!loaded)
            loadDataFromNet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.refresh) {
            // Refresh reloads even when loaded is set, replacing every row.
            loadDataFromNet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void loadDataFromNet(){

        // Hides the result of an earlier submit while the roster reloads.
        findViewById(R.id.txtMeetAttSubmitMsg).setVisibility(View.GONE);

        HashMap<String, String> param = Utilities.fillBasicParameters(new HashMap<String, String>(), this);
        // Division id from the same preferences file; null if it was never stored.
        param.put("Divid", sh.getString("divid", null));
        param.put("meetingID", String.valueOf(meetingId));

        NetworkCall.networkCall(url+getString(R.string.meetingAttendance), param, MeetingAttendanceActivity.this, progressDialog, new com.pelnevan.school.teacherend.utility.Callback() {
            @Override
            public void getData(String result) throws JSONException {

                table.setVisibility(View.VISIBLE);
                butSubmitAttendance.setVisibility(View.VISIBLE);

                try {
                    Log.d("Attendance_JSON",result);
                    JSONObject jObj = new JSONObject(result);
                    // The four arrays are read at the same index, so each needs at least count
                    // entries; a shorter one throws, the catch below keeps the rows already added,
                    // and loaded stays false.
                    count = jObj.getInt("count");
                    JSONArray jsonArrayStudentName = jObj.getJSONArray("student");
                    JSONArray jaStudentid = jObj.getJSONArray("studentid");
                    JSONArray jaRollNo = jObj.getJSONArray("rollno");
                    JSONArray jsonArrayAttendance = jObj.getJSONArray("attendance");

                    // Keep the header row, drop the rows of the previous load
                    if (table.getChildCount() != 1) {
                        table.removeViews(1, table.getChildCount() - 1);
                    }

                    for (int i = 0; i < count; i++) {

                        TableRow tR;
                        LayoutInflater layoutInflater = (LayoutInflater)
                                MeetingAttendanceActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                        tR = (TableRow) layoutInflater.inflate(R.layout.row_meeting_attendance, null);
                        ((TextView) tR.findViewById(R.id.stud_rollno)).setText(String.valueOf(jaRollNo.getInt(i)));
                        ((TextView) tR.findViewById(R.id.stud_name)).setText(jsonArrayStudentName.getString(i));
                        // Row ids are offset so they don't clash with the toggle ids (the student ids)
                        tR.setId(jaStudentid.getInt(i) + 100000);

                        ToggleButton toggleButton = (ToggleButton) tR.findViewById(R.id.meeting_toggle);
                        // The toggle's id is the student id itself: student 42 gets toggle id 42
                        // and row id 100042, which the listener and loadViewAfterSubmit use to
                        // find the student.
                        toggleButton.setId(jaStudentid.getInt(i));
                        // Only a server status of "A" (any case) starts the toggle checked with a
                        // red background; any other status leaves the toggle as the row layout
                        // defines it.
                        if (jsonArrayAttendance.getString(i).equalsIgnoreCase("A")) {
                            toggleButton.setChecked(true);
                            toggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_button));

                        }
                        // The toggle is set before its listener is attached, so that setChecked
                        // does not fire the listener; the initial map entry is the toggle's
                        // displayed text.
                        attendaceDetails.put(jaStudentid.getInt(i),toggleButton.getText().toString());

                        table.addView(tR);
                        // Each change writes "A" when checked or "P" when unchecked under the
                        // toggle's id, and recolors the button to match.
                        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                ToggleButton button = (ToggleButton)buttonView;
                                if (isChecked) {

                                    attendaceDetails.put(buttonView.getId(),"A");

                                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_button));

                                } else {

                                    attendaceDetails.put(buttonView.getId(),"P");

                                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_button));

                                }

                            }
                        });



                        butSubmitAttendance.setVisibility(View.VISIBLE);

                    }
                    // Later starts keep the table and the user's unsubmitted choices.
                    loaded = true;

                } catch (Exception e) {
                    // A parse failure is only logged; loaded stays false, so the next onStart
                    // tries again.
                    e.printStackTrace();
                }
            }
        });
    }

    void submitAttendance(final String Attendance, final String StudentId){

        // Today's date from the device clock in the default time zone, sent with the marks.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());


        HashMap<String, String> param = Utilities.fillBasicParameters(new HashMap<String, String>(), this);
        param.put("Divid", sh.getString("divid", null));
        // Attendance and StudentID are the parallel comma-separated lists built in the submit
        // click handler.
        param.put("Attendance", Attendance);
        param.put("StudentID", StudentId);
        param.put("MeetingID", String.valueOf(meetingId));
        param.put("Date",date);

        NetworkCall.networkCall(url + getResources().getString(R.string.submitmeetingAttendance), param, MeetingAttendanceActivity.this, progressDialog, new com.pelnevan.school.teacherend.utility.Callback() {
            @Override
            public void getData(String result) throws JSONException {

                // These stay null if parsing stops early, and loadViewAfterSubmit then changes
                // nothing.
                String login = null;
                String studentid = null;
                String attendance = null;
                // The failure text is kept unless login equals "Success" exactly.
                String err_msg = "Meeting Attendance has not been successfully submitted.\n Please try Again..";
                try {
                    JSONObject jObj = new JSONObject(result);

                    login = jObj.getString("login");

                    // getString throws on a missing key, so if studentid or attendance is absent
                    // the success check below is skipped and the failure text is shown, even when
                    // login was "Success".
                    studentid = jObj.getString("studentid");

                    attendance = jObj.getString("attendance");
                    if (login.equals("Success")) {
                        err_msg = "Meeting Attendance has been successfully submitted";


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs whether or not parsing succeeded: it shows the
                    // message, syncs the toggles from the reply and relabels the button.
                    findViewById(R.id.txtMeetAttSubmitMsg).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.txtMeetAttSubmitMsg)).setText(err_msg);

                    // setChecked in loadViewAfterSubmit fires the toggle listeners, so the map and
                    // the button colors follow the server's values.
                    loadViewAfterSubmit(studentid,attendance);

                    butSubmitAttendance.setText("Resubmit Attendance");
                }


            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide when leaving this screen.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Splits both lists on commas, ignoring spaces around them, and pairs them by index: ids "12,
     * 15" with statuses "P,A" uncheck student 12 and check student 15. Any status other than "P"
     * (any case) checks the toggle.
     */
    void loadViewAfterSubmit(String studId, String attendanceStatus){

        if (studId != null && attendanceStatus != null) {

            String[] studentIdArray = studId.split("\\s*,\\s*");
            String[] attendanceStatusArray = attendanceStatus.split("\\s*,\\s*");

            for (int i = 0; i < studentIdArray.length; i++) {

                int studid = Integer.parseInt(studentIdArray[i]);
                String attSts = attendanceStatusArray[i];


                // Finds the row by its offset id, then the toggle inside it by the raw student id.
                TableRow tr = (TableRow) table.findViewById(100000+studid);
                ToggleButton toggles = (ToggleButton) tr.findViewById(studid);
                if(attSts.equalsIgnoreCase("P")) {
                    toggles.setChecked(false);
                }else {
                    toggles.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still on screen so it does not outlive the activity.
        if(progressDialog!=null && progressDialog.isShowing())progressDialog.cancel();
    }

}
