/*
 * Acts as a splash and start-up gate: after a two-second delay it reads the saved server url,
 * checks connectivity, and either verifies the url or asks for one through ConfigUrlCheckDialog.
 * Verification posts to the configurl endpoint. A reply whose msg starts with Welcome rewrites the
 * url with the server's protocol, stores a feature flag per module in the configurations
 * preferences and moves on to LoginActivity. The dialog reports its own result back through the
 * same onCorrectURL and onIncorrectURL callbacks, so both paths end in the same place.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUrlCheckActivity extends AppCompatActivity implements ConfigUrlCheckDialog.ConfigDialogListener{
    final String CONFIG_FILE="configurations";
    String url,username,password;
    SharedPreferences sh;
    /**
     * Delay in milliseconds before the start-up check runs.
     */
    int SPLASH_TIME_OUT=2000;
    ProgressDialog progressDialog;
    boolean rememberMe;
    /**
     * Created while the activity is constructed on the UI thread, so the delayed runnable also
     * runs on the UI thread.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurlcheck);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting in onStart and clearing in onStop means that leaving the screen within two
        // seconds cancels the check, and returning starts a fresh full delay.
        handler.postDelayed(new Runnable(){
            public void run() {
                // This method will be executed once the timer is over
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
                // The url read here decides the branch in checknet: a saved url is verified, and a
                // missing one prompts the user for it.
                sh=getSharedPreferences(CONFIG_FILE,MODE_PRIVATE);
                url=sh.getString("url",null);
                username=sh.getString("username",null);
                password=sh.getString("password",null);
                rememberMe=sh.getBoolean("rememberMe",false);
                checknet();

            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }
    void checknet(){
        // When offline, show the notice and reveal the retry button; its onretry handler repeats
        // this check without the splash delay.
        if(!InternetConnectionCheck.checkConnection(ConfigUrlCheckActivity.this)){

            NoInternetDialog noInternetDialog = new NoInternetDialog();
            noInternetDialog.show(getSupportFragmentManager(),"No Internet");
            findViewById(R.id.retrybutton).setVisibility(View.VISIBLE);
        }else {

            if(url!=null){
                Log.v("URL-----",""+url);
                loadUrl();
            }
            else{
                // highlight false opens the dialog with no error on the field. show() throws
                // IllegalStateException if called after the activity's state is saved; that case
                // is only logged and no dialog appears.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("highlight", false);
                    ConfigUrlCheckDialog urlCheckDialog = new ConfigUrlCheckDialog();
                    urlCheckDialog.setArguments(bundle);
                    urlCheckDialog.show(getSupportFragmentManager(), "Config_Dialog");

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.d("Exception", "");
                }
            }
        }
    }
    @Override
    public void onCorrectURL() {
        Intent intent=new Intent(this, LoginActivity.class);
        if(getIntent().hasExtra("notificationBundle")){
            intent.putExtra("notificationBundle",getIntent().getBundleExtra("notificationBundle"));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in,R.anim.push_top_out);
        finish();

    }

    @Override
    public void onIncorrectURL() {
        Bundle bundle=new Bundle();
        bundle.putBoolean("highlight",true);
        ConfigUrlCheckDialog urlCheckDialog=new ConfigUrlCheckDialog();
        urlCheckDialog.setArguments(bundle);
        urlCheckDialog.show(getSupportFragmentManager(),"Config URL");
    }

    public void onretry(View v) {
        checknet();
    }

    void loadUrl(){

        progressDialog=new ProgressDialog(this);

        // Null form data: this request only needs the endpoint's reply, which the callback
        // receives as text.
        NetworkCall.networkCall(url+getString(R.string.configurl), null, this, progressDialog, new Callback() {
            @Override
            public void getData(String result) throws JSONException {

                try{
                    JSONObject object=new JSONObject(result);
                    String msg=object.getString("msg");

                    // Only the Welcome prefix of msg marks the url as correct; any other value, or
                    // a reply that does not parse, leads to onIncorrectURL.
                    if(msg.startsWith("Welcome")){
                        //Correct URL
                        String protocol=object.getString("protocol");
                        SharedPreferences.Editor editor=getSharedPreferences("configurations",MODE_PRIVATE).edit();
                        url=url.replace("http://","");
                        url=url.replace("https://","");
                        editor.putString("url",protocol+url);
                        // getBoolean throws if any flag is missing or not boolean. That jumps to
                        // the catch before commit, so nothing from a partial reply is saved and
                        // onIncorrectURL runs.
                        editor.putBoolean("achievements",object.getBoolean("achievements"));
                        editor.putBoolean("myprofile",object.getBoolean("myprofile"));
                        editor.putBoolean("timetable",object.getBoolean("timetable"));
                        editor.putBoolean("grregister",object.getBoolean("grregister"));
                        editor.putBoolean("attendance",object.getBoolean("attendance"));
                        editor.putBoolean("reports",object.getBoolean("reports"));
                        editor.putBoolean("attendancereport",object.getBoolean("attendancereport"));
                        editor.putBoolean("leave",object.getBoolean("leave"));
                        editor.putBoolean("leavereq",object.getBoolean("leavereq"));
                        editor.putBoolean("leaveacc",object.getBoolean("leaveacc"));
                        editor.putBoolean("meeting",object.getBoolean("meeting"));
                        editor.putBoolean("studentmeetingattendance",object.getBoolean("studentmeetingattendance"));
                        editor.putBoolean("meetingdetails",object.getBoolean("meetingdetails"));
                        editor.putBoolean("noticeboard",object.getBoolean("noticeboard"));
                        editor.putBoolean("studentnotification",object.getBoolean("studentnotification"));
                        editor.putBoolean("staffnotification",object.getBoolean("staffnotification"));
                        editor.putBoolean("observation",object.getBoolean("observation"));
                        editor.putBoolean("hw",object.getBoolean("hw"));
                        editor.putBoolean("addhw",object.getBoolean("addhw"));
                        editor.putBoolean("hwrecord",object.getBoolean("hwrecord"));
                        editor.putBoolean("logsheet",object.getBoolean("logsheet"));
                        editor.putBoolean("syllabus",object.getBoolean("syllabus"));
                        editor.putBoolean("addsyllabus",object.getBoolean("addsyllabus"));
                        editor.putBoolean("updatesyllabus",object.getBoolean("updatesyllabus"));
                        editor.putBoolean("approvesyllabus",object.getBoolean("approvesyllabus"));
                        editor.putBoolean("exam",object.getBoolean("exam"));
                        editor.putBoolean("examresult",object.getBoolean("examresult"));
                        editor.putBoolean("examresultparameter",object.getBoolean("examresultparameter"));
                        editor.putBoolean("dailyreport",object.getBoolean("dailyreport"));
                        editor.putBoolean("subjectattendance",object.getBoolean("subjectattendance"));
                        // commit is synchronous, so LoginActivity sees the new url and flags at
                        // once.
                        editor.commit();
                        onCorrectURL();

                    }else{
                        //Wrong URL

                        onIncorrectURL();
                        Log.d("Failed", "Failed");
                    }

                }catch(Exception e){
                    Log.d("Failure",e.toString());
                    onIncorrectURL();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("OnDestroy","");
        // Cancels a progress dialog that is still open when the activity goes away.
        if(progressDialog!=null && progressDialog.isShowing()){
            Log.v("In If","");
            progressDialog.cancel();
        }
    }
}
