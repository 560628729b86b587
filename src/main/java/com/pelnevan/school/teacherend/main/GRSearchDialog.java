/*
 * Finds a student in the local database by name, roll number or GR number and returns the student
 * id to the target fragment. Each lookup fills the other two fields on a match and stores its
 * result in studentDetails, which the Search button reads later. Lookups run when a name
 * suggestion is picked, when a field loses focus and on keyboard actions, so the result is often
 * set before Search is pressed. The target receives RESULT_OK with a studentid extra, code 56 when
 * nothing matches, or RESULT_CANCELED.
 */
package com.pelnevan.school.teacherend.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevan.school.teacherend.database.StudentDetailsDataSource;
import com.pelnevan.school.teacherend.model.StudentDetails;

public class GRSearchDialog extends DialogFragment {

    /**
     * Opened in onCreateDialog; if opening fails, only a log entry is made.
     */
    StudentDetailsDataSource dataSource = null;
    EditText etSearchRollno = null, etSearchGRno = null;
    AutoCompleteTextView searchname = null;
    /**
     * The last lookup result, shared by all search paths. It stays null until a lookup runs, and
     * each new lookup replaces it, whatever field it used.
     */
    StudentDetails studentDetails;

    public GRSearchDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            dataSource = new StudentDetailsDataSource(getActivity());
            dataSource.open();
        } catch (Exception e) {
            Log.d("DbConnection Error", e.toString());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Enter Student Details");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_grsearch, null);
        searchname = (AutoCompleteTextView) view.findViewById(R.id.searchname);
        etSearchRollno = (EditText) view.findViewById(R.id.searchrollno);
        etSearchGRno = (EditText) view.findViewById(R.id.searchgrno);
        // The suggestions are every name returned by getStudentnames.
        String names[] = dataSource.getStudentnames();
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        searchname.setAdapter(adapter);
        searchname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the text now in the box, which the pick has just set to the chosen name.
                String name = searchname.getText().toString();
                studentDetails = dataSource.searchByName(name);
                etSearchRollno.setText(String.valueOf(studentDetails.getRollno()));
                etSearchGRno.setText(studentDetails.getGrno());
            }
        });

        // Leaving the roll field searches at once, filling the name and GR fields before Search is
        // pressed.
        etSearchRollno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    String rollNo = etSearchRollno.getText().toString();
                    searchByRollNo(rollNo);
                }
            }
        });
        etSearchRollno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Matches the search or done actions, any key-down event, or a key-up of Enter or
                // Back.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) ||
                        ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) &&
                                ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                        || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)))) {
                    // With Shift held the event is not consumed, so the default handling applies.
                    if ((event != null) && (event.isShiftPressed())) {
                        return false;
                    } else {
                        String rollNo = etSearchRollno.getText().toString();
                        searchByRollNo(rollNo);
                    }
                    // Returning true consumes the action.
                    return true;
                }
                return false;
            }
        });
        etSearchGRno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    String grNo = etSearchGRno.getText().toString();
                    searchByGrNo(grNo);
                }
            }
        });
        etSearchGRno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) ||
                        ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) &&
                                ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                        || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)))) {
                    if ((event != null) && (event.isShiftPressed())) {
                        return false;
                    } else {
                        String grNo = etSearchGRno.getText().toString();
                        searchByGrNo(grNo);
                    }
                    return true;
                }
                return false;
            }
        });

        builder.setView(view);
        builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String rollNoText = etSearchRollno.getText().toString();
                String nameText = searchname.getText().toString();
                String grnoText = etSearchGRno.getText().toString();

                /*BY ROLLNO*/
                if (!rollNoText.equals("") && nameText.equals("") && grnoText.equals("")) {
                    // The roll search runs again only when roll is the only filled field. With
                    // more fields filled, the result of the latest lookup is used as it is.
                    searchByRollNo(rollNoText);
                }

                /*BY GRNO*/
                if (!grnoText.equals("") && nameText.equals("") && rollNoText.equals("")) {
                    // Likewise, the GR search runs again only when GR is the only filled field.
                    searchByGrNo(grnoText);
                }
                // OK is sent only for a positive id. A null result, or an id of zero or below,
                // sends 56, which GRRegisterFragment shows as "No such data found".
                if (studentDetails != null) {
                    int studentId = studentDetails.getStudentid();
                    Log.d("studentid", String.valueOf(studentId));
                    // The id is put on the host activity's intent, which serves as the result
                    // data. The request code is 1 here, while the other paths pass
                    // getTargetRequestCode().
                    if (studentId > 0)
                        getTargetFragment().onActivityResult(1, Activity.RESULT_OK, getActivity().getIntent().putExtra("studentid", studentId));
                    else
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 56, getActivity().getIntent());
                } else
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 56, getActivity().getIntent());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // RESULT_CANCELED, which the target ignores.
                getTargetFragment().onActivityResult(1, Activity.RESULT_CANCELED, getActivity().getIntent());

            }
        });
        return builder.create();
    }

    /**
     * Empty input is skipped and keeps the previous result. The data source marks no match with
     * roll number -1; the field then shows an error, and studentDetails holds that no-match
     * object.
     */
    public void searchByRollNo(String roll){
        if(!roll.equals("")){
            studentDetails = dataSource.searchByRollno(roll);
            if(studentDetails.getRollno() == -1){
                etSearchRollno.setError("Enter Valid Roll No");
            }else{
                etSearchGRno.setText(studentDetails.getGrno());
                searchname.setText(studentDetails.getStudentname());
            }
        }
    }

    /**
     * Works like searchByRollNo but is keyed on the GR number; no match is still marked by roll
     * number -1.
     */
    public void searchByGrNo(String grno){
        if(!grno.equals("")){
            studentDetails = dataSource.searchByGrno(grno);
            if(studentDetails.getRollno() == -1){
                etSearchGRno.setError("Enter Valid GRNo");
            }else{
                searchname.setText(studentDetails.getStudentname());
                etSearchRollno.setText(String.valueOf(studentDetails.getRollno()));
            }
        }
    }
}
