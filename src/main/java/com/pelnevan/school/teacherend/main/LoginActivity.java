/*
 * Signs a staff member in against the server whose base URL is stored under "url" in the
 * configuration preferences, then stores the returned profile. onStart binds the fields, reloads
 * saved credentials and, when rememberMe is set, calls login straight away. login validates
 * through checkNullValues, which also copies the inputs into the username and password fields that
 * loadData posts. The loadData callback parses the reply, wipes local data if the academic start
 * date changed, saves the profile, builds the proxy list and passes the next intent to
 * Utilities.checkBuildVersion. deleteAllData empties the SQLite tables, a stored directory and
 * both preference files, keeping only the server URL.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelnevan.school.teacherend.database.DatabaseHelper;
import com.pelnevan.school.teacherend.model.Proxy;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Writes in loadData and deleteAllData use this literal, while onStart reads through
     * R.string.CONFIG_FILE, so both must name the same file for saved details to load back.
     */
    final String CONFIG_FILE = "configurations";
    final String MYPROFILE_FILE = "profileDetails";
    String username;
    String password;
    EditText etUsername;
    EditText etPassword;
    ProgressDialog progressDialog;
    SharedPreferences sh;
    String url;
    Boolean isNotification = false;
    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        new DatabaseHelper(getBaseContext()).getWritableDatabase();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.reset) {
            // The reset item wipes local data and both text boxes; it relies on etUsername and
            // etPassword having been bound in onStart.
            deleteAllData();
            etPassword.getText().clear();
            etUsername.getText().clear();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Views and preferences are bound on every start rather than once in onCreate, so
        // returning to this screen rereads the stored URL and credentials.
        progressDialog = new ProgressDialog(this);

        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);

        sh = getSharedPreferences(getString(R.string.CONFIG_FILE), MODE_PRIVATE);
        url = sh.getString("url", null);

        username = sh.getString("username", "");
        password = sh.getString("password", "");

        // With rememberMe set, login runs automatically on each start; null is passed because
        // login never reads its view argument.
        if (sh.getBoolean("rememberMe", false)) {
            etUsername.setText(username);
            etPassword.setText(password);
            login(null);
        }
    }

    /**
     * Only the flag is written here; the credentials themselves were already committed by loadData
     * before this runs.
     */
    public void saveDetails() {
        if (checkNullValues()) {
            SharedPreferences.Editor editor = sh.edit();
            editor.putBoolean("rememberMe", true);
            editor.commit();
        }
    }

    public void login(View v) {

        if (checkNullValues())
            loadData();
    }

    public void ForgotPasswordClick(View view) {
        Intent i = new Intent(LoginActivity.this, WebViewActivity.class);
        i.putExtra("title", "Reset Password");
        i.putExtra("URL", getString(R.string.forgot_password));
        startActivity(i);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

    }

    /**
     * Besides validating, this refreshes the username and password fields that loadData posts, so
     * it must run first. The username is tested before the password, so when both are empty only
     * the username box shows an error.
     */
    boolean checkNullValues() {
        username = etUsername.getText().toString();
        password = etPassword.getText().toString();

        if (username == null || username.equals("")) {

            etUsername.setError("Enter Username");
            return false;
        } else if (password == null || password.equals("")) {
            etPassword.setError("Enter Password");
            return false;
        } else
            return true;
    }

    void loadData() {

        HashMap<String, String> postValues = new HashMap<>();

        postValues.put("Username", username);
        postValues.put("Password", password);

        // The endpoint is the stored base url followed by the login path resource, and the shared
        // progressDialog is handed to NetworkCall.
        NetworkCall.networkCall(url + getResources().getString(R.string.loginurl), postValues, this, progressDialog, new Callback() {
            @Override
            public void getData(String res) throws JSONException {
                try {
                    JSONObject json = new JSONObject(res);
                    boolean success = (boolean) json.get("success");
                    // The version fields are read before success is checked, so a reply lacking
                    // any of them goes straight to the catch below.
                    int build = Integer.parseInt(json.getString("androidversioncode"));
                    int forceUpdate = json.getInt("forceUpdate");
                    int minVersion = json.getInt("minandroid");
                    int maxVersion = json.getInt("maxandroid");

                    if (success) {

                        //Storing Response
                        String staffid = (String) json.get("staffid");
                        String standardid = (String) json.get("standardid");
                        String divid = (String) json.get("divid");
                        String std = (String) json.get("standard");
                        String div = (String) json.get("div");
                        boolean isclassteacher = (boolean) json.get("isclassteacher");
                        String name = (String) json.get("staffname");
                        String imagepath = (String) json.get("image");

                        String aca_startdate = (String) json.get("acastartdate");
                        String aca_enddate = json.getString("acaenddate");

                        // Runs before the editor below, so it compares against the previous
                        // login's start date. Any wipe happens first, and the fresh profile,
                        // including the new start date, is then written on top of it.
                        checkChangeInAcademicYear(aca_startdate);

                        Log.d("Data in login", name + imagepath);

                        SharedPreferences.Editor editor = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE).edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.putString("staffid", staffid);
                        editor.putString("standardid", standardid);
                        editor.putString("divid", divid);
                        editor.putString("standard", std);
                        editor.putString("div", div);
                        editor.putBoolean("isclassteacher", isclassteacher);
                        editor.putString("name", name);
                        editor.putString("imagepath", imagepath);
                        editor.putString("aca_startdate", aca_startdate);
                        editor.putString("aca_enddate", aca_enddate);
                        editor.commit();

                        // deleteAllData also clears rememberMe, so the flag is written again here
                        // whenever the box is ticked.
                        CheckBox ch = (CheckBox) findViewById(R.id.rememberMe);
                        if (ch.isChecked())
                            saveDetails();

                        //PROXIE DETAILS
                        JSONArray resarray = json.getJSONArray("proxydetails");
                        ArrayList<Proxy> proxyList = new ArrayList<>();
                        for (int i = 0; i < resarray.length(); i++) {
                            JSONObject proxy_obj = resarray.getJSONObject(i);
                            Proxy proxy = new Proxy();

                            proxy.setPeriodNo(proxy_obj.getString("periodno"));
                            proxy.setStdDiv(proxy_obj.getString("class"));
                            proxy.setSubject(proxy_obj.getString("subjectname"));
                            proxy.setTeacherName(proxy_obj.getString("teacher"));
                            proxy.setTime(proxy_obj.getString("time"));

                            // Adding proxy to proxies array
                            proxyList.add(proxy);
                        }


                        // When the typed password equals this fixed literal, the user goes to
                        // ChangePasswordActivity with afterLogin set instead of MainActivity. The
                        // notification bundle is not forwarded on this path.
                        if (password.equals("123456789")) {
                            Intent i = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                            i.putExtra("afterLogin", true);
                            i.putExtra("proxies", proxyList);
                            // Neither branch starts its intent directly; each hands it to
                            // Utilities.checkBuildVersion together with the server's build number,
                            // force-update flag and version limits.
                            Utilities.checkBuildVersion(build,i, forceUpdate, LoginActivity.this, maxVersion,minVersion);

                        } else {
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            i.putExtra("proxies", proxyList);

                            // A notificationBundle that came with the launch intent is passed on
                            // to MainActivity.
                            if (getIntent().hasExtra("notificationBundle")) {
                                i.putExtra("notificationBundle", getIntent().getBundleExtra("notificationBundle"));
                            }
                            Utilities.checkBuildVersion(build,i, forceUpdate, LoginActivity.this, maxVersion,minVersion);
                        }

                    } else {
                        etUsername.setError("Enter Valid Details");
                        etPassword.setError("Enter Valid Details");
                        // A rejected login still runs the version check, but with a null intent.
                        Utilities.checkBuildVersion(build,null, forceUpdate, LoginActivity.this, maxVersion,minVersion);
                    }
                } catch (Exception e) {
                    // Any parse or cast failure, such as a missing key or a field of another type,
                    // ends here and shows the same errors as a rejected login.
                    e.printStackTrace();
                    etUsername.setError("Enter Valid Details");
                    etPassword.setError("Enter Valid Details");

                }

            }
        });

    }

    /**
     * Compares the server's start date with the saved one, ignoring case. An empty saved value
     * means there was no earlier login, so nothing is wiped. A saved value X against a received
     * value Y calls deleteAllData.
     */
    void checkChangeInAcademicYear(String response_aca_startdate) {

        SharedPreferences sh = getSharedPreferences("configurations", MODE_PRIVATE);
        String myAca_startdate = sh.getString("aca_startdate", "");

        if (!response_aca_startdate.equalsIgnoreCase(myAca_startdate) && !myAca_startdate.equals("")) {

            deleteAllData();
        }

    }


    void deleteAllData() {


        // The dialog cannot be cancelled, and all the work runs on the calling thread between show
        // and dismiss.
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Please wait..\nResetting your account");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        SQLiteDatabase db = new DatabaseHelper(getBaseContext()).getWritableDatabase();

        db.execSQL("DELETE FROM notices");
        db.execSQL("DELETE FROM TimeTable");
        db.execSQL("DELETE FROM StudentDetails");
        db.execSQL("DELETE FROM notifications");
        db.execSQL("DELETE FROM noticeAttachments");
        db.execSQL("DELETE FROM notificationAttachments");

        try {
            SharedPreferences sh = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);

            // With no directory_path stored, path is null and the File constructor throws
            // NullPointerException. The catch absorbs it, so the preference reset below still
            // runs.
            String path = sh.getString("directory_path", null);
            File directory = getBaseContext().getFilesDir();
            File file = new File(directory, path);

            if (file.exists())                           //Check if the directory already exists
            {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both preference files are cleared, then the base url read in onStart is written back,
        // since loadData needs it to reach the server.
        getSharedPreferences(CONFIG_FILE, MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(MYPROFILE_FILE, MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences(CONFIG_FILE, MODE_PRIVATE).edit().putString("url", url).commit();
        pd.dismiss();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }
}
