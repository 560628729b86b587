/*
 * Fetches the teacher's meetings and lets them pick one from a spinner before opening its
 * attendance screen. onStart reads the base URL and loads once, and the refresh menu item reloads.
 * The response holds two parallel arrays, meetingID and meetingname; when there are no meetings a
 * notice replaces the chooser. loadView binds the names to the spinner, records the chosen index
 * in pos, and the button sends the name and id at that index with the attendance intent.
 */
package com.pelnevan.school.teacherend.meeting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListActivity extends AppCompatActivity {
    final String CONFIG_FILE = "configurations";
    ProgressDialog progressDialog;
    String url;
    /**
     * Set in a finally block, so even a failed parse counts as loaded; after that onStart does not
     * fetch again and only refresh does.
     */
    boolean loaded = false;
    /**
     * Selected spinner index, written by the spinner listener and read by the button; it indexes
     * both the id list and the name list.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);

    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog = new ProgressDialog(this);
        SharedPreferences pref = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
        // An empty string when no URL is stored, so requests then go to the bare resource path.
        url = pref.getString("url","");
        if (!loaded)
            loadDataFromNet();
        getSupportActionBar().setTitle("Meeting");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    //toolbar create.............
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    //toolbar item click.............
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //toolbar home...........
        if (id == android.R.id.home) {
            finish();
            return true;
            //refresh button on toolbar..........
        } else if (id == R.id.refresh) {
            // No early return here, so the call falls through to the superclass result.
            loadDataFromNet();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadDataFromNet() {
        HashMap<String, String> param = Utilities.fillBasicParameters(new HashMap<String, String>(), this);
        NetworkCall.networkCall(url + getString(R.string.meetinglisturl), param, MeetingListActivity.this, progressDialog, new com.pelnevan.school.teacherend.utility.Callback() {
            @Override
            public void getData(String result) throws JSONException {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jsonArrayMeetingID =jObj.getJSONArray("meetingID");
                    JSONArray jsonArrayMeetingName =jObj.getJSONArray("meetingname");
                    List<Integer> meetIds = new ArrayList<>();
                    List<String> meetingNames = new ArrayList<>();

                    // A meetingID array with zero entries shows the no-meetings notice and hides
                    // the chooser.
                    if(jsonArrayMeetingID.length()==0){
                        findViewById(R.id.sel_meeting_layout).setVisibility(View.GONE);
                        findViewById(R.id.txtnoMeetings).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.sel_meeting_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.txtnoMeetings).setVisibility(View.GONE);

                        // Names are read at the same index as ids, so meetingname needs at least
                        // as many entries as meetingID.
                        for (int i = 0; i < jsonArrayMeetingID.length(); i++) {
                            meetIds.add(jsonArrayMeetingID.getInt(i));
                            meetingNames.add(jsonArrayMeetingName.getString(i));
                        }

                        loadView(meetIds, meetingNames);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Runs even after an exception, which is why a failed load still blocks later
                    // automatic loads.
                    loaded = true;
                }
            }
        });
    }

    void loadView(final List<Integer> meetingIDs,final List<String> meetings){

        Button b = (Button) findViewById(R.id.submit_button);

        // The spinner lists the names in the order the server sent them.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, meetings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner meetingspinner =  (Spinner) findViewById(R.id.meetingspinner);
        meetingspinner.setAdapter(adapter);
        meetingspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // pos keeps the last selection; onNothingSelected leaves it unchanged.
                pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The target is named by action string, not by class, so the system picks the
                // activity that handles this action.
                Intent intent = new Intent("com.pelnevan.school.teacherend.MEETING_ATTENDANCE_ACTIVITY");

                intent.putExtra("meetingName",meetings.get(pos));

                // The Integer extra is read with getIntExtra on the attendance screen, so the type
                // must stay int.
                intent.putExtra("meetingId",meetingIDs.get(pos));

                startActivity(intent);

                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);


            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing so it does not outlive the activity.
        if(progressDialog!=null && progressDialog.isShowing())progressDialog.cancel();
    }
}
