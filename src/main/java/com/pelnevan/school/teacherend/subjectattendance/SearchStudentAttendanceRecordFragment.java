/*
 * Builds a teacher screen where nested dropdowns for school, medium, stream, standard, division
 * and subject are filled one after another from a single server address, and then a date is
 * picked. Each level's loader sends the stored login details plus every id chosen so far, turns
 * the JSON reply into an id-to-name map, fills its spinner and attaches a listener that stores the
 * chosen id and calls the next loader. The ids picked on the way are kept in shared fields, so
 * each later request depends on all earlier selections having been made. Once a subject and a date
 * are set, the button hands every collected parameter to the attendance record screen.
 */
package com.pelnevan.school.teacherend.subjectattendance;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this fragment data is get from server and stored in bimap for further use. After all spinner's item is get.
 * The date is get from date picker.
 * After clicking on get student list,student's attendance record is get for particular subject.
 */

public class SearchStudentAttendanceRecordFragment extends Fragment {

    /**
     * Filled from shared preferences by each loader and reused unchanged by getStudentList, so
     * they hold whatever the last loader read.
     */
    String username, password, staffId;
    /**
     * Boxed ids stay null until the matching spinner has a non-placeholder selection; the loaders
     * call toString on them, so each one must be set before the next level is requested.
     */
    Integer schoolId, mediumId, standardId, streamId, divisionId, subjectId;
    String subject;
    /**
     * Server address plus the attendance path, built once in onStart and shared by every request;
     * the requests differ only in their parameters.
     */
    String url;
    String dateSetTotextView;
    /**
     * Date in the server's yyyy-MM-dd form; it stays empty until the user picks one in the dialog.
     */
    String date = "";
    View view;
    SharedPreferences sh;
    /**
     * Declared but not read by any method here; each loader keeps its own local map instead.
     */
    BiMap<Integer, String> biMap = null;
    Spinner sp_school, sp_medium, sp_standard, sp_stream, sp_division, sp_subject;
    LinearLayout layout;
    SimpleDateFormat sdf, sdf_to_server;
    DatePickerDialog.OnDateSetListener dateSetListener;
    TextView tv_setdate;
    Button btGetStudentList;
    ProgressDialog progressDialog;
    /**
     * Set after the record screen is launched, so coming back to this fragment skips reloading the
     * school list and keeps the selections already made.
     */
    boolean spinner_loaded = false;

    /**
     * Turning on the options menu here is what makes onCreateOptionsMenu below get called for this
     * fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subject_attendance, null);
        return view;
    }

    /**
     * Runs on every return to the fragment, so view lookups and listeners are bound again each
     * time, while network loading only starts on the first pass.
     */
    @Override
    public void onStart() {
        super.onStart();
        setAllSpinners();
        // Two formats for the same picked day: dd-MM-yyyy is shown on screen and passed on as the
        // display date, and yyyy-MM-dd is sent to the server.
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf_to_server = new SimpleDateFormat("yyyy-MM-dd");

        sh = getActivity().getSharedPreferences(getResources().getString(R.string.CONFIG_FILE), Context.MODE_PRIVATE);
        url = sh.getString("url", null);
        // If no "url" preference is stored, string concatenation turns the null into the text
        // "null" followed by the path, and no request address is valid.
        url = url + getResources().getString(R.string.url_subject_attendance);

        if (!spinner_loaded) {
            loadSchool();
        }

        // One Calendar is shared by the click handler and the date listener, so the dialog reopens
        // on the last picked day and not on today.
        final Calendar pickedDate = Calendar.getInstance();
        tv_setdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog reads the dateSetListener field when the label is clicked, which is
                // after the assignment further down, so the order of these two blocks inside
                // onStart does not matter.
                DatePickerDialog dialog = new DatePickerDialog(
                        getActivity(), dateSetListener, pickedDate.get(Calendar.YEAR), pickedDate.get(Calendar.MONTH),
                        pickedDate.get(Calendar.DAY_OF_MONTH));
                // Capping the picker at the current moment keeps future days out of the request.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // The month arrives zero-based, as Calendar uses it, so it can be stored as is.
                pickedDate.set(Calendar.YEAR, year);
                pickedDate.set(Calendar.MONTH, month);
                pickedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                date = sdf_to_server.format(pickedDate.getTime());
                dateSetTotextView = sdf.format(pickedDate.getTime());
                tv_setdate.setText(dateSetTotextView);
            }
        };

        btGetStudentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label still holds its placeholder text until a date is picked, so a toast is
                // shown in that case and no request is started.
                if (tv_setdate.getText().equals("Select Date") || tv_setdate.getText() == null) {
                    Toast.makeText(getActivity(), "You have to select date.", Toast.LENGTH_SHORT).show();
                } else {
                    getStudentList();
                }
            }
        });
    }

    /**
     * Must run before any listener is attached or any loader runs, since they all use these view
     * fields.
     */
    public void setAllSpinners() {
        tv_setdate = (TextView) view.findViewById(R.id.tv_setdate);
        sp_school = (Spinner) view.findViewById(R.id.sp_school);
        sp_medium = (Spinner) view.findViewById(R.id.sp_medium);
        sp_standard = (Spinner) view.findViewById(R.id.sp_standard);
        sp_stream = (Spinner) view.findViewById(R.id.sp_stream);
        sp_division = (Spinner) view.findViewById(R.id.sp_division);
        sp_subject = (Spinner) view.findViewById(R.id.sp_subject);
        btGetStudentList = (Button) view.findViewById(R.id.btGetStudentList);
        layout = (LinearLayout) view.findViewById(R.id.li_datesetter);
    }

    /**
     * Starts the chain: the school request sends only the login details, and every level below is
     * loaded from the selection listeners.
     */
    public void loadSchool() {
        username = sh.getString("username", null);
        password = sh.getString("password", null);
        staffId = sh.getString("staffid", "");
        HashMap<String, String> map = new HashMap<>();

        map.put("Username", username);
        map.put("Password", password);
        map.put("Staffid", staffId);

        loadData(new Returndata() {
            @Override
            public void getData(String response) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String loginStatus = jsonObject.getString("login");
                    // A HashBiMap rejects a second key that has an equal name, throwing an
                    // exception that the catch below prints, so two items may not share a label;
                    // an id that repeats replaces the earlier name.
                    BiMap<Integer, String> biMap_loadSchool = HashBiMap.create();
                    // The placeholder is added only inside the success branch, so any other login
                    // result fills the school spinner with an empty list.
                    if (loginStatus.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("schools");
                        biMap_loadSchool.put(0, "-Select School-");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject schoolDetails = jsonArray.getJSONObject(i);
                            int schoolid = schoolDetails.getInt("schoolid");
                            String schoolName = schoolDetails.getString("school");
                            biMap_loadSchool.put(schoolid, schoolName);
                        }
                    }
                    loadSpinner(biMap_loadSchool, sp_school);

                    // Every change of school hides all the lower levels, the date row and the
                    // button first, so stale selections below can't be submitted.
                    sp_school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            sp_medium.setVisibility(View.GONE);
                            sp_stream.setVisibility(View.GONE);
                            sp_division.setVisibility(View.GONE);
                            sp_standard.setVisibility(View.GONE);
                            sp_subject.setVisibility(View.GONE);
                            layout.setVisibility(View.GONE);
                            btGetStudentList.setVisibility(View.GONE);
                            // Position 0 is treated as the placeholder and loads nothing further.
                            if (position != 0) {
                                String selectedItem = sp_school.getSelectedItem().toString();
                                // The id is found from the shown name through the inverse map,
                                // which works because names within one map are unique.
                                schoolId = biMap_loadSchool.inverse().get(selectedItem);
                                loadMedium();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Wraps the shared network call: a new progress dialog is made for each request and kept in
     * the field, so only the latest one is reachable from onDestroy.
     */
    void loadData(final Returndata returndata, HashMap<String, String> parameterMap) {
        progressDialog = new ProgressDialog(getActivity());
        NetworkCall networkCall = new NetworkCall();
        networkCall.networkCall(url, parameterMap, getActivity(), progressDialog, new Callback() {
            @Override
            public void getData(String response) throws JSONException {
                try {
                    // Any exception thrown while handling the reply is printed and dropped, so a
                    // failed parse leaves the spinner for that level unchanged or hidden.
                    returndata.getData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns a map's names into the spinner's entries, shows the spinner, and picks the starting
     * selection.
     */
    void loadSpinner(BiMap<Integer,String> bimap, Spinner spinner) {
        ArrayList<String> arrayList = new ArrayList<>(bimap.values());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayList);
        adapter.notifyDataSetChanged();
        Log.v("bimap size", "" + bimap.size());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        // A size of 2 means the placeholder plus exactly one real item; that item is selected
        // without a tap, so once the caller's listener reports it, the next level loads on its
        // own. With more items, or only the placeholder, position 0 is selected and the chain
        // waits for the user.
        if (bimap.size() == 2) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(0);
        }
    }

    /**
     * Needs schoolId from the school listener; the request sends the login details and the school
     * id.
     */
    void loadMedium() {
        username = sh.getString("username", null);
        password = sh.getString("password", null);
        staffId = sh.getString("staffid", "");
        HashMap<String, String> map = new HashMap<>();

        map.put("Username", username);
        map.put("Password", password);
        map.put("Staffid", staffId);
        map.put("Schoolid", schoolId.toString());
        loadData(new Returndata() {
            @Override
            public void getData(String response) throws Exception {
                try {
                    BiMap<Integer, String> biMap_loadMedium = HashBiMap.create();
                    // Here the placeholder goes in before the status check, so a failed login
                    // still shows a spinner holding only the placeholder; a server id of 0 would
                    // replace it.
                    biMap_loadMedium.put(0, "-Select Medium-");

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("login");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("mediums");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject Mediumdata = jsonArray.getJSONObject(i);
                            int mediumid = Mediumdata.getInt("mediumid");
                            String mediumname = Mediumdata.getString("mediumname");
                            biMap_loadMedium.put(mediumid, mediumname);
                        }
                    }
                    loadSpinner(biMap_loadMedium, sp_medium);

                    // Hides only the levels below medium, leaving the school spinner as it is.
                    sp_medium.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            sp_stream.setVisibility(View.GONE);
                            sp_division.setVisibility(View.GONE);
                            sp_standard.setVisibility(View.GONE);
                            sp_subject.setVisibility(View.GONE);
                            layout.setVisibility(View.GONE);
                            btGetStudentList.setVisibility(View.GONE);
                            if (position != 0) {
                                String selectedItem = sp_medium.getSelectedItem().toString();
                                mediumId = biMap_loadMedium.inverse().get(selectedItem);
                                loadStream();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Needs schoolId and mediumId from the listeners above and adds mediumid to the request.
     */
    void loadStream() {
        username = sh.getString("username", null);
        password = sh.getString("password", null);
        staffId = sh.getString("staffid", "");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Username", username);
        map.put("Password", password);
        map.put("Staffid", staffId);
        map.put("Schoolid", schoolId.toString());
        map.put("Mediumid", mediumId.toString());

        loadData(new Returndata() {
            @Override
            public void getData(String response) throws Exception {
                try {
                    BiMap<Integer, String> biMap_loadStream = HashBiMap.create();
                    biMap_loadStream.put(0, "-Select Stream-");
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("login");
                    if (status.equalsIgnoreCase("Success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("streams");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject streamdata = jsonArray.getJSONObject(i);
                            int streamid = streamdata.getInt("streamid");
                            String streamname = streamdata.getString("streamname");
                            biMap_loadStream.put(streamid, streamname);
                        }
                    }
                    loadSpinner(biMap_loadStream, sp_stream);

                    // A new stream choice clears the standard, division, subject, date row and
                    // button before the standards are reloaded.
                    sp_stream.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            sp_division.setVisibility(View.GONE);
                            sp_standard.setVisibility(View.GONE);
                            sp_subject.setVisibility(View.GONE);
                            layout.setVisibility(View.GONE);
                            btGetStudentList.setVisibility(View.GONE);
                            if (position != 0) {
                                String selectedItem = sp_stream.getSelectedItem().toString();
                                // The stream id found here becomes the extra request parameter for
                                // the standard list.
                                streamId = biMap_loadStream.inverse().get(selectedItem);
                                loadStandard();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Adds streamid; the standards reply is read from the "standards" array with its "standardid"
     * and "standard" keys.
     */
    void loadStandard() {
        username = sh.getString("username", null);
        password = sh.getString("password", null);
        staffId = sh.getString("staffid", "");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Username", username);
        map.put("Password", password);
        map.put("Staffid", staffId);
        map.put("Schoolid", schoolId.toString());
        map.put("Mediumid", mediumId.toString());
        map.put("Streamid", streamId.toString());

        loadData(new Returndata() {
            @Override
            public void getData(String response) throws Exception {
                try {
                    BiMap<Integer, String> biMap_loadStandard = HashBiMap.create();
                    biMap_loadStandard.put(0, "-Select Standard-");

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("login");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("standards");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject standarddata = jsonArray.getJSONObject(i);
                            int standardid = standarddata.getInt("standardid");
                            String standard = standarddata.getString("standard");
                            biMap_loadStandard.put(standardid, standard);
                        }
                    }
                    loadSpinner(biMap_loadStandard, sp_standard);

                    sp_standard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Unlike the levels above, the lower views are hidden only when a real
                            // standard is picked; choosing the placeholder leaves them as they
                            // were.
                            if (position != 0) {
                                sp_division.setVisibility(View.GONE);
                                layout.setVisibility(View.GONE);
                                sp_subject.setVisibility(View.GONE);
                                btGetStudentList.setVisibility(View.GONE);
                                String selectedItem = sp_standard.getSelectedItem().toString();
                                standardId = biMap_loadStandard.inverse().get(selectedItem);
                                loadDivision();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Sends every id chosen so far, including standardId, to get the divisions.
     */
    void loadDivision() {
        username = sh.getString("username", null);
        password = sh.getString("password", null);
        staffId = sh.getString("staffid", "");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Username", username);
        map.put("Password", password);
        map.put("Staffid", staffId);
        map.put("Schoolid", schoolId.toString());
        map.put("Mediumid", mediumId.toString());
        map.put("Streamid", streamId.toString());
        map.put("Standardid", standardId.toString());

        loadData(new Returndata() {
            @Override
            public void getData(String response) throws Exception {
                try {
                    BiMap<Integer, String> biMap_loadDivision = HashBiMap.create();
                    // The placeholder has key 0, so the position 0 check in the listener below
                    // skips it.
                    biMap_loadDivision.put(0, "-Select Division-");
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("login");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("divisions");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject divisiondata = jsonArray.getJSONObject(i);
                            int divid = divisiondata.getInt("divisionid");
                            String divisionname = divisiondata.getString("division");
                            biMap_loadDivision.put(divid, divisionname);
                        }
                    }
                    loadSpinner(biMap_loadDivision, sp_division);

                    sp_division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Any change of division hides the subject spinner, the date row and
                            // the button before the subjects are requested.
                            layout.setVisibility(View.GONE);
                            sp_subject.setVisibility(View.GONE);
                            btGetStudentList.setVisibility(View.GONE);
                            if (position != 0) {
                                String selectedItem = sp_division.getSelectedItem().toString();
                                divisionId = biMap_loadDivision.inverse().get(selectedItem);
                                loadSubject();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * The subject request sends the division id under the key "Divid", the same key getStudentList
     * uses.
     */
    void loadSubject() {
        username = sh.getString("username", null);
        password = sh.getString("password", null);
        staffId = sh.getString("staffid", "");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Username", username);
        map.put("Password", password);
        map.put("Staffid", staffId);
        map.put("Schoolid", schoolId.toString());
        map.put("Mediumid", mediumId.toString());
        map.put("Streamid", streamId.toString());
        map.put("Standardid", standardId.toString());
        map.put("Divid", divisionId.toString());

        loadData(new Returndata() {
            @Override
            public void getData(String response) throws Exception {
                try {
                    BiMap<Integer, String> biMap_loadSubject = HashBiMap.create();
                    biMap_loadSubject.put(0, "-Select Subject-");
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("login");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("subjects");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subjectdata = jsonArray.getJSONObject(i);
                            int subid = subjectdata.getInt("subjectid");
                            String subjectname = subjectdata.getString("subjectname");
                            biMap_loadSubject.put(subid, subjectname);
                        }
                    }
                    loadSpinner(biMap_loadSubject, sp_subject);

                    sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The date row and button are hidden first and shown again only for a
                            // real subject, so the button is visible only when every id it sends
                            // has been set.
                            layout.setVisibility(View.GONE);
                            btGetStudentList.setVisibility(View.GONE);
                            if (position != 0) {
                                // The subject name is kept because it is passed on to the record
                                // screen as well as its id.
                                subject = sp_subject.getSelectedItem().toString();
                                subjectId = biMap_loadSubject.inverse().get(subject);
                                layout.setVisibility(View.VISIBLE);
                                btGetStudentList.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * Collects the current ids and login fields into one map and passes it on as an intent extra;
     * every id must be non-null here, which the visible button guarantees through the cascade.
     */
    void getStudentList() {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("Username", username);
        map.put("Password", password);
        map.put("Staffid", staffId);
        map.put("Schoolid", schoolId.toString());
        map.put("Mediumid", mediumId.toString());
        map.put("Streamid", streamId.toString());
        map.put("Standardid", standardId.toString());
        map.put("Divid", divisionId.toString());
        map.put("Subjectid", subjectId.toString());
        // The server-format date goes in the map, while the display-format date is sent as its own
        // extra.
        map.put("Date", date);

        Log.v("date...", "" + date);
        Intent openStudentList = new Intent(getActivity(), SubjectAttendanceRecordActivity.class);
        openStudentList.putExtra("parameterMap", map);
        openStudentList.putExtra("date", dateSetTotextView);
        openStudentList.putExtra("subject", subject);

        // The slide animation is applied right after starting the activity so the transition uses
        // it.
        startActivity(openStudentList);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        spinner_loaded = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before the global menu is inflated, so items added earlier for this
        // menu are replaced, not duplicated.
        menu.clear();
        inflater.inflate(R.menu.global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest progress dialog is cancelled, and only when it is still on screen.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Callback type for the raw response text; each loader passes its own implementation, and
     * loadData catches whatever it throws.
     */
    interface Returndata {
        void getData(String response) throws Exception;
    }
}
