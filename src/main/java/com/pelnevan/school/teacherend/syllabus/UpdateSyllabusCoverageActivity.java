/*
 * Lists the teacher's syllabus coverage entries fetched from the server and lets each entry be
 * given a new status. loadDataFromNet posts the stored credentials and turns every returned object
 * into a SyllabusCoverage with a readable status and day-first dates. It then hands the list to
 * setView, whose adapter inflates one row per entry with an update button that opens
 * UpdateStatusDialog. The list loads on the first start, on the refresh menu item and when the
 * dialog submits a status. The progress dialog field is replaced on every load and cancelled on
 * destroy if still showing.
 */
package com.pelnevan.school.teacherend.syllabus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

public class UpdateSyllabusCoverageActivity extends AppCompatActivity{

    ProgressDialog progressDialog;
    /**
     * Guards the automatic load so that coming back to the screen, which runs onStart again, does
     * not refetch; refresh and the dialog call loadDataFromNet directly.
     */
    boolean loaded = false;
    String CONFIG_FILE = "configurations";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview);

    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!loaded) {
            loadDataFromNet();
            loaded = true;
        }
        // Home-as-up shows the back arrow, which arrives as android.R.id.home in
        // onOptionsItemSelected and finishes with the reverse slide.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Update Syllabus Coverage");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==android.R.id.home)
            finish();
        else if(id==R.id.refresh){
            loadDataFromNet();
        }

        return super.onOptionsItemSelected(item);
    }

    void loadDataFromNet() {
        // A new progress dialog is made for each load and handed to NetworkCall; onDestroy only
        // reaches the most recent one.
        progressDialog = new ProgressDialog(UpdateSyllabusCoverageActivity.this);

        SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_FILE,Context.MODE_PRIVATE);
        String url = sharedPreferences.getString("url","");
        String username = sharedPreferences.getString("username","");
        String password = sharedPreferences.getString("password","");
        String staffid = sharedPreferences.getString("staffid","");
        //Create Map for request parameters
        HashMap<String,String> params = new HashMap<>();
        params.put("Username",username);
        params.put("Password",password);
        params.put("Staffid",staffid);

        String urlString = url+getString(R.string.syllabusCoverageListurl);
        // The reply is expected to be an object holding a syllabuscoveragedetails array, each
        // element carrying the keys read below.
        NetworkCall.networkCall(urlString, params, this, progressDialog, new Callback() {
            @Override
            public void getData(String json) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("syllabuscoveragedetails");
                    // An empty array hides the list and shows the no-data text; the list's
                    // previous adapter is left in place but hidden.
                    if(jsonArray.length()==0){
                        findViewById(R.id.listview).setVisibility(View.GONE);
                        findViewById(R.id.tv_txt_no_data_available).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.listview).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_txt_no_data_available).setVisibility(View.GONE);
                        List<SyllabusCoverage> syllabusCoverageList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject coverageObject = jsonArray.getJSONObject(i);
                            String coverageId = coverageObject.getString("coverageid");
                            String std_sub_sch = coverageObject.getString("standarddivsubject");
                            String syllabusname = coverageObject.getString("syllabusname");
                            String chapter = coverageObject.getString("chapter");
                            String fromdate = coverageObject.getString("fromdate");
                            String todate = coverageObject.getString("todate");
                            // status is read as an int, unlike the other fields, and translated
                            // below; a code outside 0, 1, 2 and -1 leaves an empty label.
                            int statusint = coverageObject.getInt("status");
                            String hodName = coverageObject.getString("hodname");
                            String hodApproveStatus = coverageObject.getString("hodapprovestatus");
                            String pricipalName = coverageObject.getString("principalname");
                            String principalStatus = coverageObject.getString("principalapprovestatus");
                            String reason = coverageObject.getString("reason");

                            String status = "";
                            // These codes mirror what UpdateStatusDialog sends: a row with status
                            // -1 shows Cancelled, one with 2 shows In-Complete, and 0 shows
                            // Pending.
                            switch (statusint) {
                                case 0:
                                    status = "Pending";
                                    break;
                                case 1:
                                    status = "Complete";
                                    break;
                                case 2:
                                    status = "In-Complete";
                                    break;
                                case -1:
                                    status = "Cancelled";
                                    break;
                            }
                            // Dates arrive as year-month-day and are shown as day-month-year. An
                            // empty date or one in another form is shown as received.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                fromdate = outputFormat.format(inputFormat.parse(fromdate));
                            } catch (Exception e) {
                            }
                            try {
                                todate = outputFormat.format(inputFormat.parse(todate));
                            } catch (Exception e) {
                            }
                            SyllabusCoverage syllabusCoverage = new SyllabusCoverage(coverageId, std_sub_sch, syllabusname, chapter, fromdate, todate, status, hodName, hodApproveStatus, pricipalName, principalStatus,reason);
                            syllabusCoverageList.add(syllabusCoverage);
                        }
                        // Reached only when every object parsed. A missing key or a wrong type
                        // throws into the catch below, so one bad row keeps the previously set
                        // adapter and no partial list is shown.
                        setView(syllabusCoverageList);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    void setView(List<SyllabusCoverage> syllabusCoverages){

        ListView listView = (ListView)findViewById(R.id.listview);
        // The adapter is rebuilt on each load rather than updated in place.
        SyllabusCoverageAdapter syllabusCoverageAdapter = new SyllabusCoverageAdapter(syllabusCoverages,getBaseContext());
        listView.setAdapter(syllabusCoverageAdapter);
    }

    public class SyllabusCoverageAdapter extends ArrayAdapter{
        List<SyllabusCoverage> list;

        SyllabusCoverageAdapter(List<SyllabusCoverage> values, Context context){
            // The -1 resource id is not used for inflation, because getView is overridden and
            // inflates its own row layout.
            super(context,-1,values);
            list = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // convertView is not reused: each call inflates a fresh row and attaches a new
            // listener.
            final SyllabusCoverage syllabusCoverage = list.get(position);

            View coverageView = getLayoutInflater().inflate(R.layout.row_syllabus_coverage,parent,false);

            ((TextView)coverageView.findViewById(R.id.tv_syllabusname)).setText(syllabusCoverage.getSyllabusname());
            ((TextView)coverageView.findViewById(R.id.tv_chapter)).setText(syllabusCoverage.getChapter());
            ((TextView)coverageView.findViewById(R.id.tv_std_sub_sch)).setText(syllabusCoverage.getStd_sub_sch());

            ((TextView)coverageView.findViewById(R.id.tv_hod_name)).setText(syllabusCoverage.getHodName());
            ((TextView)coverageView.findViewById(R.id.tv_hod_status)).setText(syllabusCoverage.getHodStatus());
            ((TextView)coverageView.findViewById(R.id.tv_pricipal_name)).setText(syllabusCoverage.getPricipalName());
            ((TextView)coverageView.findViewById(R.id.tv_pricipal_status)).setText(syllabusCoverage.getPrincipalStatus());

            ((TextView)coverageView.findViewById(R.id.tv_from_date)).setText(syllabusCoverage.getFromdate());
            ((TextView)coverageView.findViewById(R.id.tv_to_date)).setText(syllabusCoverage.getTodate());
            ((TextView)coverageView.findViewById(R.id.tv_status)).setText(syllabusCoverage.getStatus());

            coverageView.findViewById(R.id.ib_update_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's coverage id is captured through the final local, so each button
                    // opens the dialog for its own entry; the dialog keeps that id in a static
                    // field until submit.
                    UpdateStatusDialog.openDialog(syllabusCoverage.getCoverageId(),
                            getBaseContext(),getSupportFragmentManager());
                }
            });

            return coverageView;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses the push-right-in and push-left-out transition used when the syllabus menu
        // opens this screen. It also applies to the up button, since that calls finish.
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here keeps a load that is still running from leaving its progress dialog
        // showing over a destroyed activity.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.cancel();
    }


}
