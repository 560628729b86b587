/*
 * Shows one table row per student, each with an editable mark, for a single exam or exam
 * parameter. It sends the marks to the server or keeps them on the device. onStart reads the
 * intent extras, picks the endpoint and the exam id, and on first load fetches the students,
 * building ExamMarks entries and table rows together. Submit, store and restore all find a row
 * again by its student id plus 1000000. Unsent marks go to a private file named EX plus the exam
 * id, and that id is recorded in a string set in the marks preferences. A successful submit, or
 * declining the restore prompt, removes both.
 */
package com.pelnevan.school.teacherend.exam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.DownloadData;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamMarksDetailActivity extends AppCompatActivity implements View.OnFocusChangeListener {

    /**
     * Base url from the configuration, extended in onStart with the exam or exam-parameter
     * endpoint path; loading and submitting both post to it.
     */
    String url;
    /**
     * Request parameters from the intent. Submit adds Studentid and Marks, and refresh removes
     * them again so the reload sends only the original filters.
     */
    HashMap<String,String> parametersMap;
    /**
     * ExamParamid when present, otherwise Subjectid; it keys both the entry in the stored-marks
     * set and the EX file name.
     */
    String examId;

    /**
     * Parallel to the student rows in the table, in server order; cleared on refresh and appended
     * to by each load.
     */
    List<ExamMarks> examMarksList;

    ProgressDialog progressDialog;
    TableLayout tableLayout;

    SharedPreferences shMarksDetails;

    /**
     * Upper limit from the server response, checked both when a field loses focus and on submit.
     */
    double maxMarks;
    /**
     * loaded becomes true only after a response is parsed, so a later onStart neither fetches
     * again nor duplicates the rows.
     */
    boolean loaded=false,isExamParameter;

    final String CONFIG_FILE="configurations";

    String STOREDEXAMRESULTTAG="storedExamResult";

    /**
     * isMarksSubmitted lets back exit without a prompt. backPressed stops onStop from saving a
     * second time after the back dialog has already handled saving.
     */
    boolean isMarksSubmitted=false,backPressed=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_marks_detail);

        shMarksDetails=getSharedPreferences(getString(R.string.MARKS_FILE),MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences sh_config=getSharedPreferences(CONFIG_FILE,MODE_PRIVATE);
        // url is re-read here on each start, so the endpoint path below is appended once per start
        // rather than piling up.
        url=sh_config.getString("url","");

        // The rows stay on screen when loaded, so their list is kept with them.
        if(!loaded)
            examMarksList=new ArrayList<>();

        Intent intent=getIntent();

        String std = intent.getStringExtra("std");
        String div = intent.getStringExtra("div");

        String examName=intent.getStringExtra("icon_exam");
        String subjectName=intent.getStringExtra("subject");
        isExamParameter=intent.getBooleanExtra("isExamParameter",false);
        parametersMap=(HashMap<String,String>)intent.getSerializableExtra("parametersMap");


        // Parameter exams are keyed by their parameter id; plain exams fall back to the subject
        // id.
        if(parametersMap.containsKey("ExamParamid"))
            examId=parametersMap.get("ExamParamid");
        else {
            examId=parametersMap.get("Subjectid");
            Log.d("Exam search",examId+"");
        }


        ((TextView)findViewById(R.id.tv_exam)).setText(examName);
        ((TextView)findViewById(R.id.tv_subject)).setText(subjectName);

        if(isExamParameter){
            String examParamName=intent.getStringExtra("examParam");
            ((TextView)findViewById(R.id.tv_exam_param)).setText(examParamName);
            url+=getString(R.string.examParameterurl);
        }
        else{
            // Plain exams have no parameter name, so its row is hidden.
            findViewById(R.id.ll_examParam).setVisibility(View.GONE);
            url+=getString(R.string.examurl);
        }

        tableLayout=(TableLayout)findViewById(R.id.tableLayout);

        ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle(std+" - "+div);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only the first start fetches; later starts keep the rows already on screen.
        if(!loaded)
            loadStudentDetails();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        else if(itemId==R.id.refresh){
            // Removing the submit-only keys turns the request back into a plain fetch.
            parametersMap.remove("Studentid");
            parametersMap.remove("Marks");
            examMarksList.clear();
            // Index 0 stays, and only the rows added after it are removed before reloading.
            if(tableLayout.getChildCount()>1) {
                tableLayout.removeViews(1, tableLayout.getChildCount() - 1);
            }
            loadStudentDetails();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches students through NetworkCall. The callback parses the response, fills examMarksList
     * and the table in step, sets loaded, then offers to restore marks stored earlier for this
     * examId.
     */
    void loadStudentDetails(){
        progressDialog=new ProgressDialog(ExamMarksDetailActivity.this);
        NetworkCall.networkCall(url, parametersMap, this,progressDialog, new Callback() {
            @Override
            public void getData(String data) throws JSONException {
                try {
                    JSONObject object=new JSONObject(data);

                    JSONArray jsonArray;
                    // The array key depends on the mode: examparameterresult for parameters,
                    // examresult otherwise.
                    if(isExamParameter) {
                        jsonArray = object.getJSONArray("examparameterresult");
                    }
                    else{
                        jsonArray = object.getJSONArray("examresult");
                    }

                    maxMarks=object.getDouble("maxmarks");
                    ((TextView)findViewById(R.id.tv_max_marks)).setText(String.valueOf(maxMarks));

                    boolean hasExamParameter=false;

                    // hasExamParameter is read only for plain exams. When it is true the submit
                    // button is hidden, and onStop and onBackPressed, which check that button,
                    // then never save.
                    if(!isExamParameter) {
                        hasExamParameter = object.getBoolean("hasExamParameter");
                        if(hasExamParameter) {
                            View btn_submit_marks=findViewById(R.id.btn_submit_marks);
                            btn_submit_marks.setVisibility(View.GONE);
                        }
                    }

                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String studentName = jsonObject.getString("studentname");
                        int rollno = jsonObject.getInt("rollno");
                        int studentid = jsonObject.getInt("studentid");
                        String marks = jsonObject.getString("marks");

                        ExamMarks examMarks = new ExamMarks(studentid, rollno, studentName, marks);
                        examMarksList.add(examMarks);

                        // Each row's view id is the student id offset by 1000000
                        TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.row_exam_marks_detail, null);
                        tableRow.setId(examMarks.getStudentID() + 1000000);

                        TextView tv_rollno=(TextView)tableRow.findViewById(R.id.tv_stud_rollno);
                        TextView tv_studentname=(TextView)tableRow.findViewById(R.id.tv_stud_name);
                        EditText et_marks=(EditText) tableRow.findViewById(R.id.et_stud_marks);

                        // The same flag makes every mark field read-only.
                        if(hasExamParameter){
                            et_marks.setFocusable(false);
                            et_marks.setFocusableInTouchMode(false);
                            et_marks.setClickable(false);
                        }

                        tv_rollno.setText(String.valueOf(examMarks.getRollno()));
                        tv_studentname.setText(examMarks.getStudentName());
                        et_marks.setText(String.valueOf(examMarks.getMarks()));
                        // The activity itself checks a field against maxMarks when the field loses
                        // focus.
                        et_marks.setOnFocusChangeListener(ExamMarksDetailActivity.this);

                        tableLayout.addView(tableRow);
                    }

                    // Set only after every row exists; if parsing throws, it stays false and the
                    // next onStart fetches again.
                    loaded=true;

                    Set<String> markSet=shMarksDetails.getStringSet(STOREDEXAMRESULTTAG,new HashSet<String>());

                    // Restore is offered only when an earlier store recorded this examId;
                    // answering No deletes the stored copy.
                    if(markSet.contains(examId)){
                        AlertDialog.Builder builder=new AlertDialog.Builder(ExamMarksDetailActivity.this);
                        builder.setMessage("You have already stored icon_exam marks for this icon_exam.\nDo you want load stored marks?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadStoredMarks();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeExamMarksFromStorage();
                            }
                        });
                        builder.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(!hasFocus){
            EditText et_marks=(EditText)view;
            String marks=et_marks.getText().toString();
            if(!marks.equals("")){
                double studentMarks=Double.parseDouble(marks);
                if(studentMarks>maxMarks){
                    Toast.makeText(getBaseContext(),"Student marks can not be greater than max marks :"+maxMarks,Toast.LENGTH_SHORT).show();

                    et_marks.setFocusable(true);
                    et_marks.setFocusableInTouchMode(true);
                    et_marks.setBackgroundResource(R.drawable.background_edittext_red);
                }
                else {
                    et_marks.setBackgroundResource(R.drawable.background_edittext_blue);
                }
            }
        }
    }

    /**
     * Collects non-blank marks and their student ids into two comma lists in the same order. For
     * example, marks 12 and 15 for students 7 and 9 give ids "7,9" and marks "12,15". Blank fields
     * are skipped in both lists, so the lists stay aligned.
     */
    public void onClickSubmitMarks(View view) {
        StringBuilder studentMarksSB=new StringBuilder();
        StringBuilder studentIdsSB = new StringBuilder();

        boolean allMarksValid=true;

        for (int i = 0; i < examMarksList.size(); i++) {
            ExamMarks examMarks = examMarksList.get(i);
            TableRow tableRow=(TableRow) tableLayout.findViewById(examMarks.getStudentID()+1000000);
            EditText et_marks=(EditText)tableRow.findViewById(R.id.et_stud_marks);


            String marks=et_marks.getText().toString();
            if(!marks.equals("")){
                double studentMarks=Double.parseDouble(marks);
                // The loop does not stop at the first bad mark, so every offending field is
                // highlighted in one pass; allMarksValid then blocks the submit.
                if(studentMarks>maxMarks){
                    Toast.makeText(getBaseContext(),"Student marks can not be greater than max marks :"+maxMarks,Toast.LENGTH_SHORT).show();

                    et_marks.setFocusable(true);
                    et_marks.setFocusableInTouchMode(true);
                    et_marks.setBackgroundResource(R.drawable.background_edittext_red);
                    allMarksValid=false;
                }

                studentMarksSB.append(marks+",");
                studentIdsSB.append(examMarks.getStudentID() + ",");
            }
        }
        // Every field blank: nothing to send.
        if(studentIdsSB.length()==0)
            return;
        // Drops the trailing comma from each list.
        String allStudentIds=studentIdsSB.substring(0,studentIdsSB.length()-1);
        String allStudentMarks=studentMarksSB.substring(0,studentMarksSB.length()-1);

        // One mark above maxMarks stops the whole submit; the offending fields are already
        // highlighted.
        if(allMarksValid){
            submitMarksOnServer(allStudentIds,allStudentMarks);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Unlike submit, blank fields are kept as empty entries so marks line up with ids by position.
     * For example, students 7 and 9 with marks 12 and blank are written as "12, & 7,9".
     */
    void storeExamMarks(){
        // No rows yet (still loading, or none came): nothing to keep.
        if(examMarksList.isEmpty())
            return;
        StringBuilder studentMarksSB=new StringBuilder();
        StringBuilder studentIdsSB = new StringBuilder();

        for (int i = 0; i < examMarksList.size(); i++) {
            ExamMarks examMarks = examMarksList.get(i);

            TableRow tableRow=(TableRow) tableLayout.findViewById(examMarks.getStudentID()+1000000);
            EditText et_marks=(EditText)tableRow.findViewById(R.id.et_stud_marks);

            studentMarksSB.append(et_marks.getText().toString()+",");
            studentIdsSB.append(examMarks.getStudentID() + ",");
        }

        String allStudentIds=studentIdsSB.substring(0,studentIdsSB.length()-1);
        String allStudentMarks=studentMarksSB.substring(0,studentMarksSB.length()-1);

        SharedPreferences.Editor editor = shMarksDetails.edit();

        // Copies the stored set before adding, because the set returned by getStringSet must not
        // be modified in place.
        Set<String> markSet=new HashSet<String>(shMarksDetails.getStringSet(STOREDEXAMRESULTTAG,new HashSet<String>()));
        markSet.add(examId);
        editor.putStringSet(STOREDEXAMRESULTTAG,markSet);
        editor.commit();

        // File content: "<marks> & <student ids>", both comma separated
        try {
            // One file per exam id; MODE_PRIVATE replaces any earlier copy.
            FileOutputStream fs = openFileOutput("EX" + examId, MODE_PRIVATE);
            fs.write((allStudentMarks+" & "+allStudentIds).getBytes());
            fs.flush();
            fs.close();
            Toast.makeText(getBaseContext(),"Exam marks saved..",Toast.LENGTH_SHORT).show();
        }
        catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Sends both lists to the same url with the loading parameters plus Studentid and Marks.
     * Without a connection it offers to store the marks instead.
     */
    void submitMarksOnServer(String allStudentIds,String allStudentMarks){

        parametersMap.put("Studentid",allStudentIds);
        parametersMap.put("Marks",allStudentMarks);

        if(InternetConnectionCheck.checkConnection(getBaseContext())) {
            progressDialog=new ProgressDialog(ExamMarksDetailActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

            DownloadData downloadData = new DownloadData(url, parametersMap, new Callback() {
                @Override
                public void getData(String data){

                    // Reset first, so a failed response leaves the activity counted as
                    // unsubmitted.
                    isMarksSubmitted=false;
                    String msg;

                    try{
                        // A response with a msg field counts as success and clears any stored
                        // copy; any exception, including a missing msg, stores the marks instead.
                        JSONObject jsonObject=new JSONObject(data);
                        msg=jsonObject.getString("msg");

                        Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
                        isMarksSubmitted=true;

                        removeExamMarksFromStorage();

                    } catch (Exception e) {
                        storeExamMarks();
                        Toast.makeText(getBaseContext(),"Marks can not be entered successfully",Toast.LENGTH_SHORT).show();
                    } finally {
                        // Dismisses the non-cancelable dialog whether the response succeeded or
                        // failed.
                        progressDialog.dismiss();
                    }
                }
            });
            downloadData.execute();
        }
        else{
            AlertDialog.Builder builder=new AlertDialog.Builder(ExamMarksDetailActivity.this);
            builder.setMessage("You are not connected to internet.Do you want to store this icon_exam result?");
            builder.setPositiveButton("Store", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    storeExamMarks();
                }
            });
            builder.setNegativeButton("Cancel",null);
            builder.show();
        }
    }

    /**
     * Reads the EX file for examId and splits it at the ampersand into marks and ids. Each mark is
     * then written into the row found by its id plus 1000000.
     */
    void loadStoredMarks(){

        String[] examMarkDetails=null;

        try{
            FileInputStream fs=openFileInput("EX"+examId);

            InputStreamReader irs=new InputStreamReader(fs);
            StringBuilder sb=new StringBuilder();
            int charsRead;
            char[] buffer=new char[2048];

            while((charsRead=irs.read(buffer))!=-1){
                sb.append(buffer,0,charsRead);
            }

            examMarkDetails=sb.toString().split("&");

            Log.d("Stored marks",examMarkDetails[0]);
            Log.d("Stored stu",examMarkDetails[1]);

            fs.close();
        }
        catch (FileNotFoundException e){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("No stored exam marks found !!");
            builder.setPositiveButton("Ok",null);
            builder.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {

            // The finally block also runs when the file is missing; examMarkDetails is still null
            // then, so no field is filled.
            if(examMarkDetails!=null && examMarkDetails.length>1) {
                String[] studentIds=examMarkDetails[1].trim().split("\\s*,\\s*");
                // Keep empty trailing marks so they stay aligned with the ids
                String[] studentMarks=examMarkDetails[0].trim().split("\\s*,\\s*",-1);

                // Iterates over the ids; index i of the marks pairs with id i because empties were
                // kept on both sides. For example, "12, " and " 7,9" give ids [7,9] and marks
                // ["12",""].
                for (int i = 0; i < studentIds.length; i++) {

                    int studentid=Integer.parseInt(studentIds[i]);

                    TableRow tableRow = (TableRow) tableLayout.findViewById(studentid+1000000);
                    EditText et_marks=(EditText) tableRow.findViewById(R.id.et_stud_marks);

                    et_marks.setText(studentMarks[i]);
                }
            }
        }
    }

    /**
     * Autosaves when the activity stops for a reason other than back, such as switching apps. It
     * skips saving when the marks were submitted or the submit button is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(!backPressed){
            Log.d("marks submitted",""+isMarksSubmitted);
            if((!isMarksSubmitted) && findViewById(R.id.btn_submit_marks).isShown()){
                storeExamMarks();
            }
        }
    }

    /**
     * Exits at once when the marks were submitted or are read-only. Otherwise it asks whether to
     * save, and both answers finish the activity.
     */
    @Override
    public void onBackPressed() {
        backPressed=true;
        Log.d("marks submitted",""+isMarksSubmitted);

        if(isMarksSubmitted){
            super.onBackPressed();
        }
        else{
            if(findViewById(R.id.btn_submit_marks).isShown()){
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setMessage("You are leaving without submitting icon_exam marks.\nDo you want to save these entered marks?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storeExamMarks();
                        finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
            else{
                super.onBackPressed();
            }
        }
    }

    /**
     * Removes examId from a copy of the set and deletes its EX file. When the id isn't recorded,
     * nothing changes, not even the file.
     */
    void removeExamMarksFromStorage(){
        Set<String> markSet=new HashSet<String>(shMarksDetails.getStringSet(STOREDEXAMRESULTTAG,new HashSet<String>()));
        Log.d("before :",markSet.toString());

        if(markSet.contains(examId)){
            markSet.remove(examId);

            SharedPreferences.Editor editor = shMarksDetails.edit();
            editor.putStringSet(STOREDEXAMRESULTTAG,markSet);
            // commit writes synchronously, so the log below reads the updated set.
            editor.commit();

            Log.d("after :",shMarksDetails.getStringSet(STOREDEXAMRESULTTAG,new HashSet<String>()).toString());
            try{
                File file = new File(getFilesDir(), "EX" + examId);
                if(file.exists()){
                    file.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a dialog still showing from a pending request once the activity is destroyed.
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
