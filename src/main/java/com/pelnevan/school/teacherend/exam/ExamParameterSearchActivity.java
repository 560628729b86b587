/*
 * Lets a teacher narrow an exam result query through a chain of dropdowns (academic year, school,
 * medium, stream, standard, division, exam, subject and exam parameter) and then opens the marks
 * screen with the collected ids. Each level posts the stored credentials plus every id chosen so
 * far to one endpoint through loadData. The reply's named JSON array becomes an id-to-name BiMap,
 * loadSpinner fills the next spinner from it, and a listener records the chosen id in a field and
 * starts the next level. A choice at any level first hides every spinner below it and the button,
 * so only the levels already decided plus the one being filled stay visible. The url and
 * credential fields are filled only by loadAcademicYear, so it must run before any other request.
 */
package com.pelnevan.school.teacherend.exam;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.Spinner;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamParameterSearchActivity extends AppCompatActivity {

    /**
     * Selections shared by every request builder: each id is written by one spinner listener and
     * read by all deeper levels and by the final intent. Ids of lower levels keep their previous
     * values after an upper choice changes, until their own spinner is picked again, because
     * nothing clears them.
     */
    String schoolid,streamid,divisionid,examnameid, subjectid, examparameterid, mediumid,username,password, staffid,standardid,yearid;
    /**
     * Name of the private preference file read for the base url, username, password and staffid.
     */
    final String CONFIG_FILE = "configurations";
    /**
     * Base address from preferences with the exam parameter endpoint appended; every level posts
     * here and differs only in the fields it sends.
     */
    String url;
    Spinner spYear, spSchool,spMedium,spStream, spStandard, spDivision, spExamname,spSubject,spExamparam;
    /**
     * Replaced by a new dialog on every loadData call, so onDestroy can only reach the most recent
     * one.
     */
    ProgressDialog progressDialog;
    /**
     * Becomes true only after the button opens the marks screen; from then on onStart skips
     * reloading years, so the chosen values survive the return trip.
     */
    boolean loaded = false;
    Button btnGetStudentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examparameter_search);



    }



    /**
     * Runs each time the screen becomes visible, not once, so view lookups repeat and the year
     * list is requested again on every return until loaded is set.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActionBar actionBar = getSupportActionBar();
        // Needs a theme that provides an action bar; the up arrow is handled in
        // onOptionsItemSelected, which finishes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Exam Result Parameter");


        setAllSpinners();

        // Fetched before loadAcademicYear because every level's reply handler hides or shows this
        // button.
        btnGetStudentList = (Button) findViewById(R.id.btn_get_student_list);

        if (!loaded)
            loadAcademicYear();
    }

    /**
     * Must run before any load method, since all of them change the visibility of these spinners
     * and assign adapters to them.
     */
    void setAllSpinners(){

        spYear = (Spinner) findViewById(R.id.sp_academicyear);
        spSchool = (Spinner) findViewById(R.id.sp_school);
        spMedium = (Spinner) findViewById(R.id.sp_medium);
        spStream = (Spinner) findViewById(R.id.sp_stream);
        spStandard = (Spinner) findViewById(R.id.sp_standard);
        spDivision = (Spinner) findViewById(R.id.sp_division);
        spExamname = (Spinner) findViewById(R.id.sp_examname);
        spSubject = (Spinner) findViewById(R.id.sp_subject);
        spExamparam = (Spinner) findViewById(R.id.sp_examparameter);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the action bar up arrow; the overridden finish below plays the mirrored
        // slide animation.
        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }


    void loadAcademicYear() {

        // Missing keys fall back to empty strings, so with no stored url the request address is
        // just the endpoint suffix.
        SharedPreferences configurations = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);


        url = configurations.getString("url", "");
        // url is built only here and reused unchanged by every later loadData call.
        url += getString(R.string.examParameterurl);

        username = configurations.getString("username", "");
        password = configurations.getString("password", "");
        staffid = configurations.getString("staffid", "");

        // The first request carries only the three identity fields; each deeper level adds the id
        // chosen just above it.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray yearArray = jsonObject.getJSONArray("academicYear");

                    final BiMap<String, String> yearBiMap = HashBiMap.create();
                    // Maps hold ids as keys and display names as values, with a placeholder under
                    // key "0". HashBiMap rejects a second key for an existing value, so two years
                    // with the same name make put throw, the catch logs it, and the spinner is
                    // left as it was.
                    yearBiMap.put("0", "Select Academic Year");

                    for (int i = 0; i < yearArray.length(); i++) {

                        JSONObject object = yearArray.getJSONObject(i);
                        yearBiMap.put(object.getString("yearid"), object.getString("year"));

                    }

                    // Fills and shows the year spinner and attaches the listener that starts the
                    // school request.
                    loadYearSpinner(yearBiMap);


                } catch (Exception e) {
                    // A malformed reply or a missing "academicYear" array is only printed, so the
                    // screen simply shows no year list.
                    e.printStackTrace();
                }

            }
        }, postData);
    }


    /**
     * Shared request helper: posts postData to the url field through NetworkCall with a fresh
     * progress dialog and hands the raw reply text to the level's handler. Any Exception the
     * handler throws is caught and printed here rather than passed back into NetworkCall.
     */
    void loadData(final ReturnData returnData, HashMap<String, String> postData) {
        progressDialog = new ProgressDialog(this);
        NetworkCall.networkCall(url, postData, this, progressDialog, new Callback() {

            @Override
            public void getData(String JSONData) throws JSONException {

                try {
                    returnData.getJSONData(JSONData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Lets each level supply its own parsing of the reply; declared to throw Exception so handlers
     * need not catch, because loadData does.
     */
    interface ReturnData {
        public void getJSONData(String data) throws Exception;
    }

    /**
     * Hides every lower spinner and the button, since none has a valid parent yet, then shows the
     * years and wires the year choice to loadSchool.
     */
    void loadYearSpinner(final BiMap<String, String> yearBiMap) {

        spSchool.setVisibility(View.GONE);
        spMedium.setVisibility(View.GONE);
        spStream.setVisibility(View.GONE);
        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        spExamparam.setVisibility(View.GONE);

        btnGetStudentList.setVisibility(View.GONE);
        loadSpinner(yearBiMap, spYear);

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> postData = new ArrayList<String>();
                postData.add("Username");
                postData.add("Password");

                // Position 0 is ignored; any other position resolves its id from the shown text
                // rather than from the index.
                if (i != 0) // if academic year is selected then only load schools
                {
                    // The inverse view maps the shown name back to its key, so a name stored under
                    // key "12" sets yearid to "12".
                    yearid = yearBiMap.inverse().get(spYear.getSelectedItem().toString());
                    loadSchool();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }
    /**
     * Copies the map's display names into a simple ArrayAdapter, shows the spinner and sets its
     * starting position. The list follows the map's value iteration order, which is why every
     * listener recovers the id from the selected text and never from its position.
     */
    void loadSpinner(BiMap<String, String> map, Spinner spinner) {
        List<String> list = new ArrayList<>(map.values());

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getBaseContext(),
                android.R.layout.simple_spinner_item, list);
        dataAdapter.notifyDataSetChanged();
        Log.d("size", map.size() + "");

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setVisibility(View.VISIBLE);

        // a single real entry besides the placeholder is selected automatically
        if (map.size() == 2) {

            // A map with exactly two entries, the placeholder plus one item, selects position 1.
            // Three or more entries, or a reply with no items (size 1), leave position 0.
            spinner.setSelection(1);

        } else {

            spinner.setSelection(0);
        }

    }
    /**
     * Second level: hides everything below school and the button, then requests the schools for
     * the chosen yearid.
     */
    void loadSchool() {
        spMedium.setVisibility(View.GONE);
        spStream.setVisibility(View.GONE);
        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        spExamparam.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);


        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        // Each request repeats all ids chosen above it, so the server gets the full path on every
        // call.
        postData.put("Yearid", yearid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray schoolArray = jsonObject.getJSONArray("school");

                    final BiMap<String, String> schoolBiMap = HashBiMap.create();
                    schoolBiMap.put("0", "Select School");

                    for (int i = 0; i < schoolArray.length(); i++) {

                        JSONObject object = schoolArray.getJSONObject(i);
                        schoolBiMap.put(object.getString("schoolid"), object.getString("school"));

                    }


                    loadSpinner(schoolBiMap, spSchool);

                    // Set after the spinner is filled and replaced on every reload; the closure
                    // reads the schoolBiMap of this reply, so lookups always match the names
                    // currently shown.
                    spSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            if (i != 0) {// if school is not selected then do nothing

                                String schoolSp = spSchool.getSelectedItem().toString();
                                // For example, picking the name stored under key "7" sets schoolid
                                // to "7" before the medium request is built from it.
                                schoolid = schoolBiMap.inverse().get(schoolSp);
                                loadMedium();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, postData);
    }

    /**
     * Third level: hides stream and everything below it, then requests the media for the chosen
     * year and school.
     */
    void loadMedium() {

        spStream.setVisibility(View.GONE);
        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        spExamparam.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);


        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        postData.put("Yearid", yearid);
        postData.put("Schoolid",schoolid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray mediumArray = jsonObject.getJSONArray("medium");

                    final BiMap<String, String> mediumBiMap = HashBiMap.create();
                    mediumBiMap.put("0", "Select Medium");

                    for (int i = 0; i < mediumArray.length(); i++) {

                        JSONObject object = mediumArray.getJSONObject(i);
                        // Medium names come from the "mediumname" field, while the id key is
                        // "mediumid".
                        mediumBiMap.put(object.getString("mediumid"), object.getString("mediumname"));

                    }


                        loadSpinner(mediumBiMap, spMedium);

                    spMedium.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            if (i != 0) {// if medium is not selected then do nothing

                                String midmSp = spMedium.getSelectedItem().toString();
                                // The id is stored before loadStream runs, because loadStream
                                // reads mediumid when it builds its request.
                                mediumid = mediumBiMap.inverse().get(midmSp);
                                loadStream();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, postData);
    }


    /**
     * Fourth level: hides standard and everything below, then requests streams for year, school
     * and medium.
     */
    void loadStream() {

        spStandard.setVisibility(View.GONE);
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        spExamparam.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);


        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        postData.put("Yearid", yearid);
        postData.put("Schoolid",schoolid);
        postData.put("Mediumid",mediumid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray streamArray = jsonObject.getJSONArray("stream");

                    final BiMap<String, String> streamBiMap = HashBiMap.create();
                    streamBiMap.put("0", "Select Stream");

                    for (int i = 0; i < streamArray.length(); i++) {

                        JSONObject object = streamArray.getJSONObject(i);
                        streamBiMap.put(object.getString("streamid"), object.getString("streamname"));

                    }


                    loadSpinner(streamBiMap, spStream);

                    spStream.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            if (i != 0) {// if stream is not selected then do nothing

                                String streamSp = spStream.getSelectedItem().toString();
                                // streamid must be set before loadStandard, which posts it as
                                // "Streamid".
                                streamid = streamBiMap.inverse().get(streamSp);
                                loadStandard();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, postData);
    }

    /**
     * Fifth level: hides division and everything below, then requests standards for the ids chosen
     * so far.
     */
    void loadStandard() {

        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        spExamparam.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);


        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        postData.put("Yearid", yearid);
        postData.put("Schoolid",schoolid);
        postData.put("Mediumid",mediumid);
        postData.put("Streamid",streamid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray standardArray = jsonObject.getJSONArray("standard");

                    final BiMap<String, String> standardBiMap = HashBiMap.create();
                    standardBiMap.put("0", "Select Standard");

                    for (int i = 0; i < standardArray.length(); i++) {

                        JSONObject object = standardArray.getJSONObject(i);
                        standardBiMap.put(object.getString("standardid"), object.getString("standard"));

                    }


                    loadSpinner(standardBiMap, spStandard);

                    spStandard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            if (i != 0) {// if standard is not selected then do nothing

                                String standardSp = spStandard.getSelectedItem().toString();
                                // standardid is read by the next request as "Standardid" and later
                                // by the intent sent to the marks screen.
                                standardid = standardBiMap.inverse().get(standardSp);
                                loadDivisionAndExamname();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, postData);
    }
    /**
     * One response carries both divisions and exams. The exam spinner becomes visible again only
     * once a division is chosen.
     */
    void loadDivisionAndExamname() {

        // The division spinner is hidden too because it is the one being refilled; loadSpinner
        // makes it visible again once the reply arrives.
        spDivision.setVisibility(View.GONE);
        spExamname.setVisibility(View.GONE);
        spSubject.setVisibility(View.GONE);
        spExamparam.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);


        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        postData.put("Yearid", yearid);
        postData.put("Schoolid",schoolid);
        postData.put("Mediumid",mediumid);
        postData.put("Streamid",streamid);
        postData.put("Standardid",standardid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray divisionArray = jsonObject.getJSONArray("division");

                    final BiMap<String, String> divisionBiMap = HashBiMap.create();
                    divisionBiMap.put("0", "Select Division");

                    for (int i = 0; i < divisionArray.length(); i++) {

                        JSONObject object = divisionArray.getJSONObject(i);
                        divisionBiMap.put(object.getString("divisionid"), object.getString("division"));

                    }


                    // Divisions are shown right away, while the exam list built next stays hidden.
                    loadSpinner(divisionBiMap, spDivision);

                    // The exam map lives only in the two listener closures below; spExamname stays
                    // hidden until a division is chosen.
                    JSONArray examnameArray = jsonObject.getJSONArray("exam");

                    final BiMap<String, String> examnameBiMap = HashBiMap.create();
                    examnameBiMap.put("0", "Select Exam");

                    for (int i = 0; i < examnameArray.length(); i++) {

                        JSONObject object = examnameArray.getJSONObject(i);
                        examnameBiMap.put(object.getString("examid"), object.getString("examname"));

                    }

                    // A failure while parsing the "exam" array jumps to the catch before this
                    // listener is set, leaving the division spinner filled but without a handler
                    // for this reply.
                    spDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            if (i != 0) {// if division is not selected then do nothing

                                String divisionSp = spDivision.getSelectedItem().toString();
                                divisionid = divisionBiMap.inverse().get(divisionSp);
                                // Hides subject, parameter and button, then refills the exam
                                // spinner from the same examnameBiMap without a new request, so
                                // every division offers the same exam list.
                                spSubject.setVisibility(View.GONE);
                                spExamparam.setVisibility(View.GONE);
                                btnGetStudentList.setVisibility(View.GONE);
                                loadSpinner(examnameBiMap,spExamname);

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Attached while the exam spinner is still hidden; it fires only once
                    // loadSpinner has given the spinner an adapter and shown it.
                    spExamname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            if (i != 0) {// if exam is not selected then do nothing

                                String examSp = spExamname.getSelectedItem().toString();
                                examnameid = examnameBiMap.inverse().get(examSp);
                                loadSubject();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });



                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, postData);
    }

    /**
     * Request keys for division and exam are "Divid" and "Examid", as the server expects them
     * here.
     */
    void loadSubject()
    {
        // Only the parameter spinner and the button lie below subject, so only they are reset.
        spExamparam.setVisibility(View.GONE);
        btnGetStudentList.setVisibility(View.GONE);


        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        postData.put("Yearid", yearid);
        postData.put("Schoolid",schoolid);
        postData.put("Mediumid",mediumid);
        postData.put("Streamid",streamid);
        postData.put("Standardid",standardid);
        postData.put("Divid",divisionid);
        postData.put("Examid", examnameid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray subjectArray = jsonObject.getJSONArray("subject");

                    final BiMap<String, String> subjectBiMap = HashBiMap.create();
                    subjectBiMap.put("0", "Select Subject");

                    for (int i = 0; i < subjectArray.length(); i++) {

                        JSONObject object = subjectArray.getJSONObject(i);
                        subjectBiMap.put(object.getString("subjectid"), object.getString("subject"));

                    }


                    loadSpinner(subjectBiMap, spSubject);

                    spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            // The subject id must be stored before loadExamParameter posts it as
                            // "Subjectid".
                            if (i != 0) {// if subject is not selected then do nothing

                                String subjectSp = spSubject.getSelectedItem().toString();
                                subjectid = subjectBiMap.inverse().get(subjectSp);
                                loadExamParameter();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, postData);
    }

    /**
     * Last request: sends all ten ids and credentials and fills the exam parameter spinner.
     */
    void loadExamParameter() {


        // The button stays hidden until a parameter is picked from the new list.
        btnGetStudentList.setVisibility(View.GONE);


        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        postData.put("Yearid", yearid);
        postData.put("Schoolid",schoolid);
        postData.put("Mediumid",mediumid);
        postData.put("Streamid",streamid);
        postData.put("Standardid",standardid);
        postData.put("Divid",divisionid);
        postData.put("Examid",examnameid);
        postData.put("Subjectid",subjectid);

        loadData(new ReturnData() {
            @Override
            public void getJSONData(String jSonResponse) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(jSonResponse);
                    JSONArray examParaArray = jsonObject.getJSONArray("examParameter");

                    final BiMap<String, String> examParaBiMap = HashBiMap.create();
                    examParaBiMap.put("0", "Select Exam Parameter");

                    for (int i = 0; i < examParaArray.length(); i++) {

                        JSONObject object = examParaArray.getJSONObject(i);
                        examParaBiMap.put(object.getString("examparamid"), object.getString("examparam"));

                    }


                    loadSpinner(examParaBiMap, spExamparam);

                    spExamparam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                            // Choosing a parameter makes no request; it only records the id and
                            // shows the button, which closes the chain.
                            if (i != 0) {// if exam parameter is not selected then do nothing

                                String examParaSp = spExamparam.getSelectedItem().toString();
                                examparameterid = examParaBiMap.inverse().get(examParaSp);
                                // The button becomes reachable only at this point, so
                                // onGetStudentListClick can rely on each earlier level having set
                                // its id.
                                btnGetStudentList.setVisibility(View.VISIBLE);

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, postData);
    }

    /**
     * Takes a View so it can serve as a click handler. It collects the shown names of five
     * spinners for display on the marks screen and all twelve request fields for its query.
     */
    public void onGetStudentListClick(View v) {

        // These read the displayed names, not ids; each spinner has an adapter by the time the
        // button is visible.
        String standard = spStandard.getSelectedItem().toString();
        String division = spDivision.getSelectedItem().toString();
        String examname = spExamname.getSelectedItem().toString();
        String subject = spSubject.getSelectedItem().toString();
        String examparameter = spExamparam.getSelectedItem().toString();

        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("Username", username);
        postData.put("Password", password);
        postData.put("Staffid", staffid);
        postData.put("Yearid", yearid);
        postData.put("Schoolid",schoolid);
        postData.put("Mediumid",mediumid);
        postData.put("Streamid",streamid);
        postData.put("Standardid",standardid);
        postData.put("Divid",divisionid);
        postData.put("Examid", examnameid);
        postData.put("Subjectid", subjectid);
        postData.put("ExamParamid",examparameterid);

        Intent intent = new Intent(ExamParameterSearchActivity.this, ExamMarksDetailActivity.class);
        // A HashMap is Serializable, so the whole request map travels as one serializable extra
        // beside the plain string labels.
        intent.putExtra("parametersMap",postData);
        intent.putExtra("std",standard);
        intent.putExtra("div",division);
        intent.putExtra("icon_exam",examname);
        intent.putExtra("subject",subject);
        intent.putExtra("examParam",examparameter);
        // Always true when the marks screen is opened from this screen.
        intent.putExtra("isExamParameter",true);
        startActivity(intent);

        // Slides the new screen in from the right; finish plays the mirrored pair when leaving.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        // Set after launching so the next onStart keeps the current selections instead of
        // reloading the year list.
        loaded = true;

    }

    /**
     * Every close, including the up arrow, plays the mirrored slide pair of the one used when
     * opening the marks screen.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest dialog if it is still showing, so it does not outlive the destroyed
        // activity; earlier dialogs are no longer referenced here.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.cancel();

        }
    }



}
