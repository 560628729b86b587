/*
 * Lets the user pick a security question and type its answer, then sends both to the server. The
 * spinner listener keeps the chosen question number in que. onUpdateClick checks the answer and
 * calls submitData, which posts que and the answer, with the basic parameters, to the stored base
 * url plus a resource path. A reply whose "login" field equals "Success", ignoring case, closes
 * the screen with a toast; any other reply keeps it open. The progress dialog made in onStart is
 * passed to the request and cancelled in onDestroy.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecuritySettingsActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    String CONFIG_FILE = "configurations";

    /**
     * Question number sent as securityQ. It starts at "1" to match the spinner's first item before
     * any selection event arrives.
     */
    String que = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        progressDialog = new ProgressDialog(this);

        Spinner spinner = (Spinner) findViewById(R.id.securityQ_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions count from 0 but question numbers from 1, so the third item (position
                // 2) is sent as "3".
                que = String.valueOf(position + 1);

                Log.d("queId", que);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }


    public void onUpdateClick(View view) {

        String securityAns = ((EditText) findViewById(R.id.securityAns)).getText().toString();

        // The answer is not trimmed, so only an empty field is refused; a field of spaces is sent
        // as it is.
        if (securityAns.equals("")) {
            ((EditText) findViewById(R.id.securityAns)).setError("Enter Answer");
        } else {

            try {
                // Any failure while building or sending the request is only printed, and the user
                // gets no message.
                submitData(que, securityAns);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    void submitData(String que, String ans) throws UnsupportedEncodingException {

        //getting data from storage
        SharedPreferences configPrefs = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);

        String url = configPrefs.getString("url", null);

        //fill basic parameters
        HashMap<String, String> values = Utilities.fillBasicParameters(new HashMap<String, String>(), this);

        //fill data here
        values.put("securityQ", que);
        values.put("securityA", ans);

        NetworkCall.networkCall(url + getResources().getString(R.string.securityQueurl), values, this, progressDialog, new Callback() {
            @Override
            public void getData(String data) throws JSONException {

                //parsing json data in form of String
                try {

                    JSONObject jsonObject = new JSONObject(data);

                    //checking if the security settings were changed or not
                    if (jsonObject.getString("login").equalsIgnoreCase("Success")) {

                        Toast.makeText(getBaseContext(), "Security settings has been changed!", Toast.LENGTH_LONG).show();
                        // This calls the overridden finish, so the success path also plays the
                        // slide-out animation.
                        finish();

                    } else {

                        Toast.makeText(getBaseContext(), "Security settings update failed! Try again!", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every close, both from the Up button and after a successful update.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }


    //close progress dialog if visible
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the screen closes while a request is in flight, so it
        // is cancelled together with the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }


}
