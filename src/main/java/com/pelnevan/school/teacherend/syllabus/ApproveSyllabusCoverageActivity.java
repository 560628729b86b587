/*
 * Lists syllabus coverage entries from the server, with their HOD and principal approval states,
 * and lets the staff member approve or reject each one. loadDataFromNet posts the stored username,
 * password and staff id. It turns every item of syllabuscoveragedetails into a SyllabusCoverage
 * with a status label and reformatted dates, then hands the list to SyllabusCoverageAdapter
 * through setView. Each row's approve and reject buttons call submitApprovalStatusOnServer with
 * code 1 or 2 and that row's coverage id. Its reply always starts a fresh load, as does the
 * refresh menu item.
 */
package com.pelnevan.school.teacherend.syllabus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveSyllabusCoverageActivity extends AppCompatActivity {


    /**
     * Each request replaces this field, so onDestroy cancels only the latest dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview);
    }

    /**
     * Stops onStart from reloading on every return to the foreground; later loads come only from
     * refresh or from a submitted decision.
     */
    boolean loaded = false;
    /**
     * Preferences file that supplies url, username, password and staffid to both requests.
     */
    String CONFIG_FILE = "configurations";

    @Override
    protected void onStart() {
        super.onStart();
        if(!loaded) {
            loadDataFromNet();
            loaded = true;
        }
        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Approve Syllabus Coverage");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home goes through the overridden finish so the exit animation plays; refresh reloads
        // without touching loaded.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.refresh) {
            loadDataFromNet();
        }
        return super.onOptionsItemSelected(item);
    }

    void loadDataFromNet(){
        SharedPreferences sh = this.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        // Missing preferences default to empty strings, so the request is still sent, to the bare
        // resource path with empty credentials.
        String baseUrl = sh.getString("url", "");
        String Username = sh.getString("username", "");
        String Password = sh.getString("password", "");
        String staffid = sh.getString("staffid", "");
        String url = baseUrl+getString(R.string.syllabusApprovalListurl);
        HashMap<String, String> parameterMap;
        parameterMap = new HashMap<String, String>();
        parameterMap.put("Username",Username);
        parameterMap.put("Password",Password);
        parameterMap.put("Staffid",staffid);
        progressDialog = new ProgressDialog(ApproveSyllabusCoverageActivity.this);
        NetworkCall.networkCall(url, parameterMap, this, progressDialog, new Callback() {
            @Override
            public void getData(String response) throws JSONException {
                try {
                    JSONObject resultJson = new JSONObject(response);
                    // A missing array key throws into the outer catch and leaves the screen as it
                    // was.
                    JSONArray array = resultJson.getJSONArray("syllabuscoveragedetails");
                    TextView mTextView = (TextView) findViewById(R.id.tv_txt_no_data_available);
                    if(array.length() == 0){
                        Log.d("Approve syllabus", "count 0");
                        findViewById(R.id.listview).setVisibility(View.GONE);
                        mTextView.setVisibility(View.VISIBLE);
                        mTextView.setText("No Syllabus Approval Details Found");
                    }else{
                        // Both views are set on every load, because a reload can switch between
                        // the empty and filled states.
                        findViewById(R.id.listview).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_txt_no_data_available).setVisibility(View.GONE);
                        List< SyllabusCoverage > valuesContent = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject keyValueJSONObject = array.getJSONObject(i);

                            String coverageId = keyValueJSONObject.getString("coverageid");
                            String StandardSubjectSec = keyValueJSONObject.getString("standarddivsubject");
                            String syllabusName = keyValueJSONObject.getString("syllabusname");
                            String chaptername = keyValueJSONObject.getString("chapter");
                            String fromDate = keyValueJSONObject.getString("fromdate");
                            String toDate = keyValueJSONObject.getString("todate");
                            int status = keyValueJSONObject.getInt("status");
                            String hodName = keyValueJSONObject.getString("hodname");
                            String hodStatus = keyValueJSONObject.getString("hodapprovestatus");
                            String principalName = keyValueJSONObject.getString("principalname");
                            String principalStatus = keyValueJSONObject.getString("principalapprovestatus");
                            String reason = keyValueJSONObject.getString("reason");

                            // Turns the numeric code into a label: 1 becomes Complete and -1
                            // Cancelled, while a number outside -1 to 2 leaves the label empty.
                            String statusname = "";
                            if(status == -1){
                                statusname = "Cancelled";
                            }else if(status == 0){
                                statusname = "Pending";
                            }else if(status == 1){
                                statusname = "Complete";
                            }else if(status == 2){
                                statusname = "In-Complete";
                            }

                            // Rearranges a year-month-day value into day-month-year, keeping the
                            // dashes.
                            SimpleDateFormat inputFormat = new SimpleDateFormat( "yyyy-MM-dd");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                            // An empty date or one in another form is shown as received.
                            String fromdateStr = fromDate;
                            String todateStr = toDate;
                            // Each date is parsed on its own, so a bad from date does not stop the
                            // to date from being reformatted.
                            try {
                                fromdateStr = outputFormat.format(inputFormat.parse(fromDate));
                            }catch (Exception e){
                            }
                            try {
                                todateStr = outputFormat.format(inputFormat.parse(toDate));
                            }catch (Exception e){
                            }

                            // Twelve strings are passed by position, so this order must match the
                            // SyllabusCoverage constructor's parameters exactly.
                            valuesContent.add(new SyllabusCoverage(coverageId, StandardSubjectSec, syllabusName, chaptername, fromdateStr, todateStr, statusname,
                                    hodName, hodStatus, principalName, principalStatus, reason));

                        }

                        // Every successful load sets a new adapter that replaces the old one.
                        setView(valuesContent);
                    }

                }catch (Exception e){
                    // One item missing a key abandons the whole list, and the previous adapter
                    // stays on screen.
                    e.printStackTrace();
                }
            }
        });
    }

    void setView(List< SyllabusCoverage > valuesContent) {
        // The adapter keeps this list and inflates rows with the activity's own inflater.
        SyllabusCoverageAdapter adapter = new SyllabusCoverageAdapter(valuesContent, getBaseContext());
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
    }

    /**
     * Upper-cases only the first character, so approved becomes Approved; null and empty strings
     * come back unchanged.
     */
    public String capitalizeFirstLetter(String word){
        if(word == null || word.length() == 0){
            return word;
        }
        String first = word.substring(0,1).toUpperCase();
        return first + word.substring(1);
    }

    /**
     * Compares ignoring case, so raw and capitalized text get the same color: pending is golden,
     * approved dark green, rejected light red and anything else black.
     */
    int chooseStatusColor(String status){
        if(status.equalsIgnoreCase("pending"))
            return getResources().getColor(R.color.golden);
        else if(status.equalsIgnoreCase("approved"))
            return getResources().getColor(R.color.darkgreen);
        else if(status.equalsIgnoreCase("rejected"))
            return getResources().getColor(R.color.lightred);
        else
            return getResources().getColor(R.color.black);
    }

    /**
     * Posts the stored credentials together with the coverage id and the status code; the adapter
     * sends 1 for approve and 2 for reject.
     */
    void submitApprovalStatusOnServer(String statusCode, String syllabusCoverageId){
        SharedPreferences sh = this.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        String baseUrl = sh.getString("url", "");
        String Username = sh.getString("username", "");
        String Password = sh.getString("password", "");
        String staffid = sh.getString("staffid", "");
        String url = baseUrl+getString(R.string.approveSyllabusCoverageurl);
        HashMap<String, String> parameterMap;
        parameterMap = new HashMap<String, String>();
        parameterMap.put("Username",Username);
        parameterMap.put("Password",Password);
        parameterMap.put("Staffid",staffid);
        parameterMap.put("SyllabusCoverageId",syllabusCoverageId);
        parameterMap.put("Status",statusCode);
        progressDialog = new ProgressDialog(ApproveSyllabusCoverageActivity.this);
        NetworkCall.networkCall(url, parameterMap, this, progressDialog, new Callback() {
            @Override
            public void getData(String response) throws JSONException {
                try {
                    JSONObject resultJson = new JSONObject(response);
                    // The msg field is shown as a toast; if it is missing, the empty catch skips
                    // the toast.
                    String msg = resultJson.getString("msg");
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                }catch (Exception e){

                }finally {
                    // Reloads in finally whether or not the reply parsed, so the rows reflect the
                    // server after every attempt.
                    loadDataFromNet();
                }
            }
        });
    }

    public class SyllabusCoverageAdapter extends ArrayAdapter {

        List<SyllabusCoverage> list;

        SyllabusCoverageAdapter(List<SyllabusCoverage> syllabusCoverageList, Context context) {
            // getView builds every row itself, so the -1 resource id given to ArrayAdapter is
            // never inflated.
            super(context, -1, syllabusCoverageList);
            list = syllabusCoverageList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final so that each row's click listeners keep the entry for their own position.
            final SyllabusCoverage syllCover = list.get(position);
            // The displayed status text is capitalized, while the colors below use the raw text;
            // chooseStatusColor ignores case, so the two agree.
            String displayHodStatus = capitalizeFirstLetter(syllCover.getHodStatus());
            String displayPrincipalStatus = capitalizeFirstLetter(syllCover.getPrincipalStatus());
            LayoutInflater inflater = getLayoutInflater();
            // Inflated against the parent for its layout parameters but not attached, since
            // getView must return the row detached.
            View rowView = inflater.inflate(R.layout.row_syllabus_coverage_approval, parent, false);

            ((TextView) rowView.findViewById(R.id.tv_syllabusname))
                    .setText(syllCover.getSyllabusname());

            ((TextView) rowView.findViewById(R.id.tv_chapter))
                    .setText(syllCover.getChapter());

            ((TextView) rowView.findViewById(R.id.tv_std_sub_sch))
                    .setText(syllCover.getStd_sub_sch());

            ((TextView) rowView.findViewById(R.id.tv_hod_name))
                    .setText(syllCover.getHodName());

            ((TextView) rowView.findViewById(R.id.tv_hod_status))
                    .setText(displayHodStatus);

            ((TextView) rowView.findViewById(R.id.tv_pricipal_name))
                    .setText(syllCover.getPricipalName());

            ((TextView) rowView.findViewById(R.id.tv_pricipal_status))
                    .setText(displayPrincipalStatus);

            ((TextView) rowView.findViewById(R.id.tv_from_date))
                    .setText(syllCover.getFromdate());

            ((TextView) rowView.findViewById(R.id.tv_to_date))
                    .setText(syllCover.getTodate());

            ((TextView) rowView.findViewById(R.id.tv_status))
                    .setText(syllCover.getStatus());

            ((TextView) rowView.findViewById(R.id.tv_reason))
                    .setText(syllCover.getReason());

            ((TextView) rowView.findViewById(R.id.tv_hod_status)).setTextColor(
                    chooseStatusColor(syllCover.getHodStatus()));

            ((TextView) rowView.findViewById(R.id.tv_pricipal_status)).setTextColor(
                    chooseStatusColor(syllCover.getPrincipalStatus()));

            ((Button) rowView.findViewById(R.id.btn_approve)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 1 approves; the reply reloads the list.
                    submitApprovalStatusOnServer("1", syllCover.getCoverageId());
                }
            });

            ((Button) rowView.findViewById(R.id.btn_reject)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 2 rejects, followed by the same reload.
                    submitApprovalStatusOnServer("2", syllCover.getCoverageId());
                }
            });

            return rowView;
        }
    }


    /**
     * Placing the transition in finish covers both the home arrow and the default back press,
     * because both end in finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing when the activity is destroyed.
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }
}
