/*
 * Lets a teacher pick a date, fetch the class list with each student's existing attendance from
 * the server, mark each student present, absent or on leave with a three-state toggle, and submit
 * the marks. A picked date goes from the date picker through onDateSet and loadView into
 * loadDataFromNet, which builds one table row per student and records each mark in
 * attendanceDetails. submitAttendance sends that map as two comma-joined strings, and
 * handleSubmitResponse redraws the table from the server's echo. Unsent marks are kept in a
 * private file named after the date, and the date is added to a string set in a separate
 * preferences file. Reopening a stored date reloads the list from the server and then lays the
 * stored marks over it. Marks are stored automatically when the screen stops or the back-key
 * prompt is answered Yes, unless the server has already accepted them.
 */
package com.pelnevan.school.teacherend.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.DownloadData;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.TriToggleButton;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * date holds the chosen day as "yyyy-MM-dd" once one is picked; while it is empty no day has
     * been chosen, and onClick opens the picker on today.
     */
    String url, date = "";
    View layoutView;
    boolean loaded = false, isStoredDate = false;
    TableLayout attendance_table;
    /**
     * Number of student rows built by the last load; loadView uses it to remove exactly those rows
     * before the next load.
     */
    int count;
    SharedPreferences sh;
    /**
     * Maps student id to its mark letter; insertion order follows row order, so when the entries
     * are joined, the n-th mark and the n-th id belong to the same student.
     */
    LinkedHashMap<Integer, String> attendanceDetails;
    ProgressDialog progressDialog;
    Button butSelectDate, butSubmitAttendance;
    /**
     * Marks and ids read from a stored file; they are held until the network load for that date
     * finishes, then applied by loadViewAfterSubmit.
     */
    String storedAtt, storedStuIds;
    /**
     * isAttSubmitted stops storing on back or stop once the server has accepted the marks;
     * isBackPressed tells onStop that the back-key prompt has already dealt with saving.
     */
    boolean isAttSubmitted = false, isBackPressed = false;
    final String CONFIG_FILE = "configurations";
    /**
     * Preferences holding the "storedDates" set, the dates that still have unsent attendance on
     * file.
     */
    SharedPreferences shAttFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        shAttFile = getActivity().getSharedPreferences(getString(R.string.ATTENDANCE_FILE), Context
                .MODE_PRIVATE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first leaves only this fragment's items in the menu.
        menu.clear();
        menuInflater.inflate(R.menu.menu_attendance, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // The save item lists the stored dates; when there are none, only a toast is shown.
            Set<String> set = shAttFile.getStringSet("storedDates", new HashSet<String>());
            if (set.size() != 0) {
                openStoredAttendanceDialog(set);
            } else {
                Toast.makeText(getActivity(), "There are not any stored attendance available!!", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.attendance, null);
        return layoutView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // url is read again on every start, so a changed server address in the configuration
        // preferences takes effect; every request appends a resource path to it.
        sh = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        url = sh.getString("url", null);

        progressDialog = new ProgressDialog(getActivity());
        // The loaded flag limits view setup and the stored-dates prompt to the first start, so
        // built rows survive when the fragment restarts.
        if (!loaded) {
            setView();
            Set<String> set = shAttFile.getStringSet("storedDates", new HashSet<String>());
            if (set.size() != 0) {
                openStoredAttendanceDialog(set);
            }
            loaded = true;
        }
        // The view takes focus so the key listener below receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is intercepted only when rows beyond the first child are loaded and
                // not yet submitted. Otherwise it passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && attendance_table
                        .getChildCount() > 1) {
                    if (!isAttSubmitted) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Exit Application");
                        builder.setMessage("You are leaving without submitting attendance.\nDo you want to save these" +
                                " attendance?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "Yes" joins the marks and ids in map order, stores them under
                                // the current date and finishes the activity; isBackPressed keeps
                                // onStop from storing them a second time.
                                StringBuffer attendanceSB = new StringBuffer();
                                StringBuffer studentIdSB = new StringBuffer();
                                for (Map.Entry<Integer, String> entry : attendanceDetails.entrySet()) {
                                    attendanceSB.append(entry.getValue() + ",");
                                    studentIdSB.append(entry.getKey() + ",");
                                }
                                // Dropping the last character removes the trailing comma, e.g.
                                // "P,A," becomes "P,A".
                                StringBuffer attendanceStr = new StringBuffer(attendanceSB.substring(0,
                                        attendanceSB.length() - 1));

                                StringBuffer studentIdStr = new StringBuffer(studentIdSB.substring(0, studentIdSB.length
                                        () - 1));
                                Log.d("Attendance", attendanceStr.toString());
                                Log.d("StudentId", studentIdStr.toString());
                                storeAttendance(attendanceStr.toString(), studentIdStr.toString());

                                isBackPressed = true;
                                getActivity().finish();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "No" finishes without storing and still sets the flag, so onStop
                                // does not store either.
                                isBackPressed = true;
                                getActivity().finish();
                            }
                        });
                        builder.show();
                        // Returning true consumes the key, so the activity stays open until a
                        // button is chosen.
                        return true;
                    }
                }
                return false;
            }
        });

    }

    void setView() {
        attendanceDetails = new LinkedHashMap<>();
        butSelectDate = (Button) layoutView.findViewById(R.id.select_date);
        butSelectDate.setOnClickListener(this);
        butSelectDate.setText("Select");
        // if user is not class teacher then he can view only view-attendance. Restricted feature.
        if (!sh.getBoolean("isclassteacher", true)) {
            layoutView.findViewById(R.id.ll_access_restrict).setVisibility(View.VISIBLE);
            layoutView.findViewById(R.id.ll_access_restrict).bringToFront();
            layoutView.findViewById(R.id.select_date_layout).setVisibility(View.GONE);
        }
        butSubmitAttendance = (Button) layoutView.findViewById(R.id.submit_attendance);
        // The submit button and the table stay hidden until a load returns students.
        butSubmitAttendance.setVisibility(View.GONE);
        attendance_table = (TableLayout) layoutView.findViewById(R.id.attendanceTable);
        attendance_table.setVisibility(View.INVISIBLE);

        butSubmitAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the map as two parallel lists, e.g. {12=P, 15=A} gives "P,A" and "12,15".
                StringBuffer attendanceSB = new StringBuffer();
                StringBuffer studentIdSB = new StringBuffer();
                for (Map.Entry<Integer, String> entry : attendanceDetails.entrySet()) {
                    attendanceSB.append(entry.getValue() + ",");
                    studentIdSB.append(entry.getKey() + ",");
                }

                StringBuffer attendanceStr = new StringBuffer(attendanceSB.substring(0, attendanceSB.length() - 1));
                StringBuffer studentIdStr = new StringBuffer(studentIdSB.substring(0, studentIdSB.length() - 1));
                Log.d("Attendance", attendanceStr.toString());
                Log.d("StudentId", studentIdStr.toString());

                submitAttendance(attendanceStr.toString(), studentIdStr.toString());
            }
        });
    }

    void loadDataFromNet() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters = Utilities.fillBasicParameters(parameters, getActivity());
        // The request carries the basic parameters plus the division id and the selected date in
        // "yyyy-MM-dd".
        parameters.put("Divid", sh.getString("divid", ""));
        parameters.put("Date", date);

        progressDialog = new ProgressDialog(getActivity());
        NetworkCall.networkCall(url + getString(R.string.attendance), parameters, getActivity(), progressDialog, new
                Callback() {
            @Override
            public void getData(String response) throws JSONException {
                try {
                    Log.d("Attendance_JSON", response);
                    JSONObject jsonObject = new JSONObject(response);

                    // A non-holiday response holds the parallel arrays student, studentid, rollno
                    // and attendance, all read at the same index from 0 up to count.
                    if (jsonObject.getBoolean("holiday") == false) {
                        count = jsonObject.getInt("count");
                        JSONArray name = jsonObject.getJSONArray("student");
                        JSONArray studentid = jsonObject.getJSONArray("studentid");
                        JSONArray rollNo = jsonObject.getJSONArray("rollno");
                        JSONArray attendance = jsonObject.getJSONArray("attendance");

                        for (int i = 0; i < count; i++) {
                            //Inflating a layout to create rows
                            TableRow row = (TableRow) ((LayoutInflater) getActivity().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_attendance, null);
                            ((TextView) row.findViewById(R.id.stud_rollno)).setText(String.valueOf(rollNo.getInt(i)));
                            ((TextView) row.findViewById(R.id.stud_name)).setText(name.getString(i));

                            // this value is used to identify row when updating the attendance
                            row.setId(studentid.getInt(i) + 100000);

                            // The row id is the student id plus 100000 and the toggle id is the
                            // plain student id, e.g. student 42 gives row 100042 and toggle 42, so
                            // loadViewAfterSubmit can find the row in the table and then the
                            // toggle inside it without the two ids clashing.
                            final TriToggleButton toggleButton = (TriToggleButton) row.findViewById(R.id.toggle);
                            //Assigning student id to toggle Button
                            toggleButton.setId(studentid.getInt(i));
                            // set the attendance status
                            String att_status = attendance.getString(i);
                            // An absent mark advances the toggle once and leave twice, the same 0,
                            // 1, 2 order in which the click listener below maps states to P, A and
                            // L; any other letter leaves the toggle as inflated.
                            if (att_status.equalsIgnoreCase("A")) {
                                toggleButton.nextState();
                            } else if (att_status.equalsIgnoreCase("L")) {
                                toggleButton.nextState();
                                toggleButton.nextState();
                            }

                            // The map starts from the toggle's displayed text, so it holds
                            // whatever letter the button shows.
                            attendanceDetails.put(studentid.getInt(i), toggleButton.getText().toString());

                            attendance_table.addView(row);


                            toggleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the state after the click has advanced it and records
                                    // the matching letter under the student id taken from the
                                    // button's own id.
                                    int state = toggleButton.getState();
                                    int id = v.getId();
                                    switch (state) {
                                        case 0:
                                            attendanceDetails.put(id, "P");
                                            break;
                                        case 1:
                                            attendanceDetails.put(id, "A");
                                            break;
                                        case 2:
                                            attendanceDetails.put(id, "L");
                                    }
                                }
                            });
                        }
                        attendance_table.setVisibility(View.VISIBLE);
                        butSubmitAttendance.setVisibility(View.VISIBLE);
                        // For a reopened stored date, the server's marks are drawn first and then
                        // overwritten by the stored ones; clearing the flag makes later loads of
                        // the same date show server marks only.
                        if (isStoredDate) {
                            loadViewAfterSubmit(storedStuIds, storedAtt);
                            isStoredDate = false;
                        }
                    } else {
                        // On a holiday no rows are built; the table and submit button are hidden
                        // and a message is shown instead.
                        TextView tv = (TextView) layoutView.findViewById(R.id.txtAttSubmitMsg);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("You can not submit attendance.");
                        butSubmitAttendance.setVisibility(View.GONE);
                        attendance_table.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any error while parsing or building rows is only logged, and rows added
                    // before it stay in the table.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Hides any message left from a previous date or submission.
        layoutView.findViewById(R.id.txtAttSubmitMsg).setVisibility(View.GONE);

        // The picker's month is zero-based, so 1 is added; reformatting pads single digits, e.g.
        // year 2020, month 2, day 5 gives "2020-3-5" and then "2020-03-05", the form used for
        // requests, file names and the stored-date set.
        date = year + "-" + (month + 1) + "-" + day;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsedDate = sdf.parse(date);
            date = sdf.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button but = (Button) layoutView.findViewById(R.id.select_date);
        // The button shows day-month-year without padding, e.g. "5-3-2020".
        but.setText(day + "-" + (month + 1) + "-" + year);

        butSubmitAttendance.setText("Submit Attendance");
        // check whether attendance is already stored for the selected date
        Set<String> set = shAttFile.getStringSet("storedDates", new HashSet<String>());
        // If a stored copy exists for this date the teacher chooses: Yes reloads and overlays it,
        // No loads the server marks and discards the stored copy.
        if (set.contains(date)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You have already stored attendace for this date.\nDo you want to load stored attendance?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getStoredAttendanceFromFile(date);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadView();
                    removeAttendanceFromStorage();
                }
            });
            builder.show();
        } else {
            loadView();
        }

    }


    void loadView() {
        // A new load is not submitted yet, so leaving the screen stores it again.
        isAttSubmitted = false;
        // Child 0 is kept; only the count rows added by the last load are removed, starting at
        // index 1.
        if (attendance_table.getChildCount() > 1) {
            attendance_table.removeViews(1, count);
        }
        loadDataFromNet();
    }

    private void handleSubmitResponse(String result) {

        // The failure message and the unsubmitted state are the defaults; only a "login" value of
        // "Success" changes them.
        isAttSubmitted = false;
        String status = "Attendance has not been submitted.\nPlease try Again..";
        String myAtt = null, stuId = null;
        try {
            JSONObject submitAttendanceJson = new JSONObject(result);
            String loginstatus = submitAttendanceJson.getString("login");
            stuId = submitAttendanceJson.getString("studentid");
            myAtt = submitAttendanceJson.getString("attendance");
            if (loginstatus.equals("Success")) {
                status = "Attendance has been successfully submitted";
                isAttSubmitted = true;
                // Once the server accepts the marks, the stored copy for this date is dropped.
                removeAttendanceFromStorage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs whether or not the reply parsed: the message is shown, and the echoed
            // marks are redrawn unless either field is missing, since both then stay null. The
            // button becomes Resubmit, and the progress dialog opened in submitAttendance is
            // closed.
            TextView tv = (TextView) layoutView.findViewById(R.id.txtAttSubmitMsg);
            tv.setVisibility(View.VISIBLE);
            tv.setText(status);
            loadViewAfterSubmit(stuId, myAtt);
            butSubmitAttendance.setText("Resubmit Attendance");
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int mYear, mMonth, mDay;
        final Calendar c = Calendar.getInstance();
        // With no date chosen the picker opens on today; otherwise it opens on the chosen date,
        // with the month made zero-based again.
        if (date.equals("")) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] dispDate = date.split("-");
            mYear = Integer.parseInt(dispDate[0]);
            mMonth = Integer.parseInt(dispDate[1]) - 1;
            mDay = Integer.parseInt(dispDate[2]);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), AttendanceFragment.this, mYear, mMonth, mDay);
        // The maximum is the current moment, so future dates cannot be picked.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.getDatePicker().setCalendarViewShown(true);
        dialog.getDatePicker().setSpinnersShown(false);
        dialog.setTitle("Pick a Date");
        dialog.show();


    }

    void submitAttendance(final String att, final String stuId) {
        // When offline nothing is sent, and the teacher can store the marks under the current date
        // instead.
        if (InternetConnectionCheck.checkConnection(getActivity())) {
            progressDialog.setMessage("Submitting Attendance..");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled by the user; handleSubmitResponse closes it.
            progressDialog.show();

            HashMap<String, String> parameters = new HashMap<>();
            // put all basic parameters
            parameters = Utilities.fillBasicParameters(parameters, getActivity());
            parameters.put("Divid", sh.getString("divid", ""));
            parameters.put("Date", date);
            parameters.put("Attendance", att);
            parameters.put("StudentID", stuId);


            DownloadData download = new DownloadData(url + getResources().getString(R.string.submitAttendance),
                    parameters, new Callback() {
                @Override
                public void getData(String result) {
                    // The server's reply goes straight to handleSubmitResponse.
                    handleSubmitResponse(result);
                }
            });
            download.execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You are not connected to internet.Do you want to store this attendance?");
            builder.setPositiveButton("Store", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    storeAttendance(att, stuId);
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing so it does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    void loadViewAfterSubmit(String stuIdStr, String myAttStr) {
        // Rewrites the date button as "dd-MM-yyyy"; if date does not parse, the button text
        // becomes empty.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String displayDate = "";
        try {
            Date parsedDate = sdf1.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            displayDate = sdf.format(parsedDate);
        } catch (Exception e) {
        }
        butSelectDate.setText(displayDate);
        if (stuIdStr != null && myAttStr != null) {
            // Splitting on commas with optional spaces makes "P , A" and "P,A" give the same
            // items; the two arrays are paired by index, so ids and marks must come in the same
            // order and in equal numbers.
            String stuIdArr[] = stuIdStr.split("\\s*,\\s*");
            String myAttArr[] = myAttStr.split("\\s*,\\s*");

            for (int i = 0; i < stuIdArr.length; i++) {
                int stuIdInt = Integer.parseInt(stuIdArr[i]);
                // P maps to 0, A to 1 and every other letter to 2, the same mapping the toggle's
                // click listener uses.
                int state = 2;
                String attText = myAttArr[i];
                if (attText.equalsIgnoreCase("P")) {
                    state = 0;
                } else if (attText.equalsIgnoreCase("A")) {
                    state = 1;
                }
                // Finds the row through the 100000 offset set in loadDataFromNet, then the toggle
                // inside it by the plain student id; the map is then updated from the toggle's
                // text.
                TableRow row = (TableRow) attendance_table.findViewById(100000 + stuIdInt);
                TriToggleButton triToggleButton = (TriToggleButton) row.findViewById(stuIdInt);
                triToggleButton.setButton(state);
                attendanceDetails.put(stuIdInt, triToggleButton.getText().toString());
            }
        }
    }


    void storeAttendance(String myAttStr, final String stuIdStr) {


        SharedPreferences.Editor editor = shAttFile.edit();
        // The set returned by getStringSet must not be changed in place, so a copy gets the date
        // and is written back; commit writes synchronously.
        Set<String> set = new HashSet<String>(shAttFile.getStringSet("storedDates", new HashSet<String>()));

        set.add(date);
        editor.putStringSet("storedDates", set);
        editor.commit();

        FileOutputStream fos = null;
        try {
            // The file is named after the date and kept in the app's private files, holding "marks
            // & ids", e.g. "P,A,L & 12,15,20"; it replaces any earlier copy for the same date.
            fos = getActivity().openFileOutput(date, Context.MODE_PRIVATE);
            fos.write((myAttStr + " & " + stuIdStr).getBytes());
            fos.flush();
            fos.close();
            Toast.makeText(getActivity(), "Attendance Stored", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openStoredAttendanceDialog(Set set) {
        // list the dates whose attendance is stored but not yet submitted
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_stored_attendance, null);
        builder.setView(view);
        builder.setTitle("You have not submitted Attendance of following dates");
        // Stored dates are shown as "dd MMM yyyy", in the set's iteration order; any that do not
        // parse are shown as stored.
        final String[] dates = new String[set.size()];
        Set<String> storedDateSet = set;

        int j = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
        for (String storedDate : storedDateSet
                ) {
            try {
                Date parsedDate = sdf.parse(storedDate);
                String date = sdf1.format(parsedDate);
                dates[j++] = date;
            } catch (Exception e) {
                dates[j++] = storedDate;
            }
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout
                .simple_list_item_single_choice, dates);
        final ListView lvStoredDates = (ListView) view.findViewById(R.id.lv_stored_dates);
        lvStoredDates.setAdapter(adapter);
        lvStoredDates.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is opened when no date is chosen.
                if (lvStoredDates.getCheckedItemPosition() == ListView.INVALID_POSITION)
                    return;
                // Converts the chosen label back to "yyyy-MM-dd"; a label that does not parse is
                // used as is, which matches entries that were shown unconverted.
                String date = adapter.getItem(lvStoredDates.getCheckedItemPosition());
                Log.v("SelectedDate", "" + lvStoredDates.getCheckedItemPosition());
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
                try {
                    Date parsedDate = sdf1.parse(date);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    date = sdf.format(parsedDate);
                } catch (Exception e) {
                }
                getStoredAttendanceFromFile(date);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Close", null);
        builder.show();
    }

    void getStoredAttendanceFromFile(String date) {
        FileInputStream fis = null;
        try {

            fis = getActivity().openFileInput(date);
            InputStreamReader isr = new InputStreamReader(fis);
            // Reads the file in chunks of up to 2048 characters until read returns -1.
            char[] inputBuffer = new char[2048];
            // Fill the Buffer with data from the file
            int charRead;
            StringBuilder readString = new StringBuilder();
            while ((charRead = isr.read(inputBuffer)) != -1) {
                // Convert the chars to a String
                readString.append(inputBuffer, 0, charRead);

            }

            // Splitting "P,A,L & 12,15,20" on "&" and trimming both parts gives "P,A,L" and
            // "12,15,20".
            String attAndStuId[] = readString.toString().split("&");
            Log.d("Stored att", attAndStuId[0]);
            Log.d("Stored stu", attAndStuId[1]);

            storedAtt = attAndStuId[0].trim();
            storedStuIds = attAndStuId[1].trim();
            // The file's date becomes the current date, and the flag makes loadDataFromNet apply
            // the stored marks once the server's list has loaded.
            this.date = date;
            isStoredDate = true;
            loadView();
            fis.close();

        } catch (FileNotFoundException fnfe) {
            // A listed date whose file no longer exists ends here with a notice.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("No stored attendance found !!");
            builder.setPositiveButton("Ok", null);
            builder.show();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("On stop called", "on stop");
        // Leaving the screen any way other than through the back-key prompt stores loaded,
        // unsubmitted marks under the current date.
        if (!isBackPressed && attendance_table.getChildCount() > 1 && !isAttSubmitted) {
            StringBuffer attendanceSB = new StringBuffer();
            StringBuffer studentIdSB = new StringBuffer();
            for (Map.Entry<Integer, String> entry : attendanceDetails.entrySet()) {
                attendanceSB.append(entry.getValue() + ",");
                studentIdSB.append(entry.getKey() + ",");
            }
            StringBuffer attendanceStr = new StringBuffer(attendanceSB.substring(0, attendanceSB.length() - 1));

            StringBuffer studentIdStr = new StringBuffer(studentIdSB.substring(0, studentIdSB.length() - 1));
            Log.d("Attendance", attendanceStr.toString());
            Log.d("StudentId", studentIdStr.toString());
            storeAttendance(attendanceStr.toString(), studentIdStr.toString());
        }
    }

    void removeAttendanceFromStorage() {
        Set<String> set = new HashSet<String>(shAttFile.getStringSet("storedDates", new HashSet<String>()));
        // Acts only on a date in the set: the date is removed from the set and its file is deleted
        // from the files directory, where openFileOutput wrote it.
        if (set.contains(date)) {
            set.remove(date);
            SharedPreferences.Editor editor = shAttFile.edit();
            editor.putStringSet("storedDates", set);
            editor.commit();
            try {
                File file = new File(getActivity().getFilesDir(), date);
                if (file.exists())
                    file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
