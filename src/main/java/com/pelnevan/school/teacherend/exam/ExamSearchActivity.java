/*
 * Walks a teacher through a chain of dropdowns (academic year, school, medium, stream, standard,
 * division, exam and subject), each filled from a JSON response from one endpoint, then opens
 * ExamMarksDetailActivity with the chosen ids. Each level's loader hides the levels below it and
 * sends the stored credentials plus every id chosen so far. It then fills its spinner from a BiMap
 * that starts with a prompt entry and attaches a listener that, on a non-zero choice, stores that
 * level's id and calls the next loader. The ids live in shared fields, so each request depends on
 * the earlier levels having set theirs, and url is assigned only in loadAcademicYear, which must
 * run first. The loaded flag keeps onStart from restarting the chain when the user comes back from
 * the detail screen.
 */
package com.pelnevan.school.teacherend.exam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selected ids are plain fields that outlive individual requests; choosing again at a higher level
 * overwrites that level's id but leaves lower ids in place until they are chosen again, while the
 * button stays hidden until a subject is picked again.
 */
public class ExamSearchActivity extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file from which url, username, password and staffid
     * are read.
     */
    final String CONFIG_FILE = "configurations";
    /**
     * Ids chosen at each level, plus the credentials and endpoint; each loader sends all ids set
     * so far, so they are filled in top-down order.
     */
    String staffid, schoolid, subjectid, yearid, divisionid, streamid, mediumid, standardid, examnameid, username, password, url;
    Button btnGetStudentList;
    Spinner spYear, spSchool, spMedium, spStream, spStandard, spDivision, spExamname, spSubject;
    /**
     * Holds the dialog of the latest request only; each loadData call replaces it, and onDestroy
     * cancels whichever one is current.
     */
    ProgressDialog progressDialog;
    /**
     * Set true once the detail screen has been launched, so that returning here does not refetch
     * years and reset every spinner.
     */
    boolean loaded = false;

    /**
     * Only inflates the layout; view lookups and the first request happen in onStart, which runs
     * after this and again on every return to the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_search);
    }

    /**
     * Runs on first show and after returning from another activity; spinner and button lookups are
     * repeated each time, but the request chain starts only while loaded is false.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Exam Result");

        setAllSpinners();

        btnGetStudentList = (Button) findViewById(R.id.btn_get_student_list);
        if(!loaded) {
            loadAcademicYear();
        }

    }

    /**
     * Caches the eight spinners in fields; the loaders hide and fill them through these fields, so
     * this has to run before any response is handled.
     */
    void setAllSpinners() {
        spYear = (Spinner) findViewById(R.id.sp_academicyear);
        spSchool = (Spinner) findViewById(R.id.sp_school);
        spMedium = (Spinner) findViewById(R.id.sp_medium);
        spStream = (Spinner) findViewById(R.id.sp_stream);
        spStandard = (Spinner) findViewById(R.id.sp_standard);
        spDivision = (Spinner) findViewById(R.id.sp_division);
        spExamname = (Spinner) findViewById(R.id.sp_examname);
        spSubject = (Spinner) findViewById(R.id.sp_subject);
    }

    // top left icon click handler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, which triggers the slide-back animation in finish;
        // the item is still passed to the superclass afterwards.
        switch(item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the endpoint and credentials from preferences, appends the exam path to the base url
     * and requests the year list; this is the only place url is set, and every later request
     * reuses it.
     */
    void loadAcademicYear(){

        SharedPreferences settings = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
        url = settings.getString("url", "");
        url = url + getString(R.string.examurl);
        username = settings.getString("username", "");
        password = settings.getString("password", "");
        staffid = settings.getString("staffid", "");

        // The first request sends only the credentials and staff id; each later level adds one
        // more id.
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("academicYear");
                    // The prompt goes in first under key "0", and the spinner treats position 0 as
                    // no choice. A repeated yearid overwrites the earlier label. A BiMap refuses a
                    // second key with an equal value, so two years with the same label throw here.
                    // A missing "academicYear" array also throws. Either way the catch only logs
                    // it and the year spinner is not filled.
                    BiMap<String, String> yearsMap = HashBiMap.create();
                    yearsMap.put("0", "Select Academic Year");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String yid = obj.getString("yearid");
                        String year = obj.getString("year");
                        yearsMap.put(yid, year);
                    }
                    loadYearSpinner(yearsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, parametersMap);

    }

    /**
     * Shared by every level: posts the parameters to the single url with a fresh progress dialog
     * and hands the raw response text to the level's ReturnData. Any exception from that parsing
     * is caught here and only printed, so a malformed response leaves the screen as it was.
     */
    void loadData(final ReturnData returnData, final HashMap<String, String> parametersMap) {
        progressDialog = new ProgressDialog(ExamSearchActivity.this);
        NetworkCall.networkCall(url, parametersMap, ExamSearchActivity.this,
                progressDialog, new Callback() {
                    @Override
                    public void getData(String jsondata) throws JSONException {
                        try {
                            returnData.getJSONData(jsondata);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The year is the top of the chain, so every lower spinner and the button are hidden before
     * the year spinner is filled and its selection wired to loadSchool.
     */
    void loadYearSpinner(final BiMap<String, String> yearsMap){
        spSchool.setVisibility(View.GONE);
        spMedium.setVisibility(View.GONE);
        spStream.setVisibility(View.GONE);
        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);

        loadSpinner(yearsMap, spYear);

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                final ArrayList<String> listStrings = new ArrayList<String>();
                listStrings.add("Username");
                listStrings.add("Password");

                // Position 0 is the prompt; picking it again leaves yearid and the lower levels
                // unchanged.
                if(position != 0) {
                    String item = spYear.getSelectedItem().toString();
                    // The spinner holds labels, not ids, so the inverse view maps the shown label
                    // back to its key; labels are unique because the BiMap refused duplicates
                    // while it was built.
                    yearid = yearsMap.inverse().get(item);

                    loadSchool();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }

    /**
     * Builds an adapter from the map's values in the BiMap's iteration order, shows the spinner
     * and sets an initial selection.
     */
    void loadSpinner(BiMap<String, String> map, Spinner spinner) {
        ArrayList<String> listStrings = new ArrayList<String>(map.values());

        ArrayAdapter<String> listStringsadapter = new ArrayAdapter<String>(getBaseContext(),
                android.R.layout.simple_spinner_item, listStrings);
        listStringsadapter.notifyDataSetChanged();
        listStringsadapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);

        spinner.setAdapter(listStringsadapter);
        spinner.setVisibility(View.VISIBLE);

        // With exactly two entries (the prompt and one real option), the real option is chosen
        // directly. For example, {"0":"Select School","12":"S"} has size 2, so position 1 is
        // selected; the listener attached just after this call receives that selection and
        // advances the chain without a tap.
        if(map.size() == 2){
            spinner.setSelection(1);
        }
        else {
            // With no real options the spinner shows only the prompt, and with several it waits on
            // the prompt for the user.
            spinner.setSelection(0);
        }
    }


    /**
     * Hides the levels below school before requesting, so options that belonged to an earlier year
     * are not shown while the new list loads; adds the chosen Yearid.
     */
    void loadSchool(){

        spMedium.setVisibility(View.GONE);
        spStream.setVisibility(View.GONE);
        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);
        parametersMap.put("Yearid", yearid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String json) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("school");
                    final BiMap<String, String> schoolMap = HashBiMap.create();
                    schoolMap.put("0", "Select School");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String sid = obj.getString("schoolid");
                        String school = obj.getString("school");
                        schoolMap.put(sid, school);
                    }
                    loadSpinner(schoolMap, spSchool);

                    // The listener is replaced on each response so that it closes over the newest
                    // schoolMap rather than a map from a previous year.
                    spSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(position != 0) {
                                String item = spSchool.getSelectedItem().toString();
                                schoolid = schoolMap.inverse().get(item);

                                loadMedium();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, parametersMap);

    }

    /**
     * Same pattern one level down: hides stream and below, adds Schoolid, and labels each entry
     * from mediumname.
     */
    void loadMedium(){
        spStream.setVisibility(View.GONE);
        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);
        parametersMap.put("Yearid", yearid);
        parametersMap.put("Schoolid", schoolid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String json) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("medium");
                    final BiMap<String, String> mediumMap = HashBiMap.create();
                    mediumMap.put("0", "Select Medium");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String mid = obj.getString("mediumid");
                        String medium = obj.getString("mediumname");
                        mediumMap.put(mid, medium);
                    }
                    loadSpinner(mediumMap, spMedium);

                    spMedium.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(position != 0) {
                                final String item = spMedium.getSelectedItem().toString();
                                mediumid = mediumMap.inverse().get(item);

                                loadStream();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, parametersMap);

    }

    /**
     * Hides standard and below, adds Mediumid, and labels each stream entry from streamname.
     */
    void loadStream(){
        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);
        parametersMap.put("Yearid", yearid);
        parametersMap.put("Schoolid", schoolid);
        parametersMap.put("Mediumid", mediumid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String json) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("stream");
                    final BiMap<String, String> streamMap = HashBiMap.create();
                    streamMap.put("0", "Select Stream");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String sid = obj.getString("streamid");
                        String stream = obj.getString("streamname");
                        streamMap.put(sid, stream);
                    }
                    loadSpinner(streamMap, spStream);

                    spStream.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(position != 0) {
                                final String item = spStream.getSelectedItem().toString();
                                streamid = streamMap.inverse().get(item);

                                loadStandard();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, parametersMap);

    }

    /**
     * Hides division and below and adds Streamid; choosing a standard moves on to the combined
     * division and exam request.
     */
    void loadStandard(){
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);
        parametersMap.put("Yearid", yearid);
        parametersMap.put("Schoolid", schoolid);
        parametersMap.put("Mediumid", mediumid);
        parametersMap.put("Streamid", streamid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String json) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    JSONArray jsonArray = jsonObject.getJSONArray("standard");
                    final BiMap<String, String> standardMap = HashBiMap.create();
                    standardMap.put("0", "Select Standard");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String sid = obj.getString("standardid");
                        String standard = obj.getString("standard");
                        standardMap.put(sid, standard);
                    }
                    loadSpinner(standardMap, spStandard);

                    spStandard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(position != 0) {
                                final String item = spStandard.getSelectedItem().toString();
                                standardid = standardMap.inverse().get(item);

                                loadDivisionAndExamname();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, parametersMap);

    }

    /**
     * Hides the levels below the standard. The division spinner is filled when this response
     * arrives; the exam spinner when a division is chosen.
     */
    void loadDivisionAndExamname(){
        // Division, exam, subject and the button are hidden together because this one response
        // feeds both the division and the exam spinners.
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);
        parametersMap.put("Yearid", yearid);
        parametersMap.put("Schoolid", schoolid);
        parametersMap.put("Mediumid", mediumid);
        parametersMap.put("Streamid", streamid);
        // Standardid is the last id sent; no division or exam id is needed to list either.
        parametersMap.put("Standardid", standardid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String json) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    JSONArray jsonArrayDivision = jsonObject.getJSONArray("division");
                    final BiMap<String, String> divisionMap = HashBiMap.create();
                    divisionMap.put("0", "Select Division");
                    for(int i = 0; i < jsonArrayDivision.length(); i++){
                        JSONObject objDiv = jsonArrayDivision.getJSONObject(i);
                        String divId = objDiv.getString("divisionid");
                        String division = objDiv.getString("division");
                        divisionMap.put(divId, division);
                    }
                    loadSpinner(divisionMap, spDivision);


                    // For Exam list

                    JSONArray jsonArrayExam = jsonObject.getJSONArray("exam");
                    // The exam map is built now but not shown; it stays in this final local so the
                    // division listener below can display it later without another request.
                    final BiMap<String, String> examnameMap = HashBiMap.create();
                    examnameMap.put("0", "Select Exam");
                    for(int i = 0; i < jsonArrayExam.length(); i++){
                        JSONObject objExam = jsonArrayExam.getJSONObject(i);
                        String eid = objExam.getString("examid");
                        String examName = objExam.getString("examname");
                        examnameMap.put(eid, examName);
                    }


                    // Picking a division fills the exam spinner from the map already fetched, and
                    // hides subject and button because a fresh exam choice is now required.
                    spDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position != 0) {
                                final String item = spDivision.getSelectedItem().toString();
                                divisionid = divisionMap.inverse().get(item);

                                spSubject.setVisibility(View.GONE);
                                btnGetStudentList.setVisibility(View.GONE);
                                // If there is exactly one exam, loadSpinner selects it, and the
                                // exam listener below then calls loadSubject without a tap.
                                loadSpinner(examnameMap, spExamname);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });

                    // Attached once per response, before any division is chosen; it only sees real
                    // choices after the division listener has filled the exam spinner.
                    spExamname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position != 0) {
                                final String item = spExamname.getSelectedItem().toString();
                                examnameid = examnameMap.inverse().get(item);

                                loadSubject();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, parametersMap);

    }


    /**
     * Final request of the chain: sends every id chosen so far, including Divid and Examid, and
     * fills the subject spinner from the "subject" array.
     */
    void loadSubject(){
        btnGetStudentList.setVisibility(View.GONE);

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);
        parametersMap.put("Yearid", yearid);
        parametersMap.put("Schoolid", schoolid);
        parametersMap.put("Mediumid", mediumid);
        parametersMap.put("Streamid", streamid);
        parametersMap.put("Standardid", standardid);
        parametersMap.put("Divid", divisionid);
        parametersMap.put("Examid", examnameid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String json) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    JSONArray jsonArray = jsonObject.getJSONArray("subject");
                    final BiMap<String, String> subjectsMap = HashBiMap.create();
                    subjectsMap.put("0", "Select Subject");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String sid = obj.getString("subjectid");
                        String subject = obj.getString("subject");
                        subjectsMap.put(sid, subject);
                    }
                    loadSpinner(subjectsMap, spSubject);

                    spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(position != 0) {
                                final String item = spSubject.getSelectedItem().toString();
                                subjectid = subjectsMap.inverse().get(item);

                                // Only a real subject choice reveals the button, so by the time
                                // onGetStudentListClick runs, every id field has been set at least
                                // once.
                                btnGetStudentList.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, parametersMap);

    }


    /**
     * Button click handler. Collects the displayed labels of standard, division, exam and subject
     * for the next screen, plus a full map of the chosen ids. HashMap is Serializable, so the map
     * travels as an Intent extra.
     */
    public void onGetStudentListClick(View view){

        String std = spStandard.getSelectedItem().toString();
        String div = spDivision.getSelectedItem().toString();
        String examName = spExamname.getSelectedItem().toString();
        String subjectName = spSubject.getSelectedItem().toString();


        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("Username", username);
        parametersMap.put("Password", password);
        parametersMap.put("Staffid", staffid);
        parametersMap.put("Yearid", yearid);
        parametersMap.put("Schoolid", schoolid);
        parametersMap.put("Mediumid", mediumid);
        parametersMap.put("Streamid", streamid);
        parametersMap.put("Standardid", standardid);
        parametersMap.put("Divid", divisionid);
        parametersMap.put("Examid", examnameid);
        parametersMap.put("Subjectid", subjectid);

        Intent intent = new Intent(this, ExamMarksDetailActivity.class);
        intent.putExtra("parametersMap", parametersMap);
        intent.putExtra("std", std);
        intent.putExtra("div", div);
        intent.putExtra("icon_exam", examName);
        intent.putExtra("subject", subjectName);
        intent.putExtra("isExamParameter", false);
        startActivity(intent);

        // Applies the forward slide; finish applies the reverse pair when this screen closes.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);


        // Set after launching, so the next onStart on return keeps the current selections instead
        // of restarting from the year.
        loaded = true;


    }


    /**
     * Every call to finish, including the up arrow, leaves with the slide-back pair that mirrors
     * the animation used when opening the detail screen.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Cancels a progress dialog still showing from an unanswered request, so the dialog does not
     * outlive the activity's window.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Per-level response handler that loadData calls with the raw response text; each loader
     * supplies one that parses its own array and wires the next listener. Whatever it throws is
     * caught and printed by loadData.
     */
    interface ReturnData{

        void getJSONData(String json) throws Exception;

    }


}
