/*
 * Lets a logged-in teacher change the account password. onStart reads the server url and username
 * from the configurations preferences and fills a locked username field. The changePassword button
 * handler validates the three inputs before sendPasswordToServer posts them. When the JSON reply
 * has a login value of Success, the new password replaces the stored one and the screen closes,
 * first opening MainActivity with the forwarded proxies extra when it was started with afterLogin
 * set. onStart must run before changePassword, because it binds the EditText fields and loads url
 * and username.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Created in onStart and again for each send; onDestroy cancels whichever instance is current.
     */
    ProgressDialog progressDialog;
    final String CONFIG_FILE="configurations";
    SharedPreferences sh;
    String url,username,oldPassword,newPassword,confirmPassword;
    EditText etNewPassword,etConfirmPassword,etUsername,etOldPassword;
    /**
     * True when the caller passed afterLogin; decides whether a successful change leads on to
     * MainActivity or just closes the screen.
     */
    boolean afterLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The action-bar Up arrow closes this screen through the overridden finish, so the exit
        // animation plays.
        if(id==android.R.id.home){
            finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog=new ProgressDialog(this);
        // Preference lookups and view binding happen here rather than in onCreate, so they are
        // redone each time the activity becomes visible.
        afterLogin=getIntent().getBooleanExtra("afterLogin",false);
        sh=getSharedPreferences(CONFIG_FILE,MODE_PRIVATE);
        url=sh.getString("url",null);
        username=sh.getString("username",null);
        etNewPassword=(EditText)findViewById(R.id.new_password);
        etConfirmPassword=(EditText)findViewById(R.id.confirm_password);
        etUsername=(EditText)findViewById(R.id.chusername);
        etUsername.setText(username);
        // The username comes from preferences and is sent unchanged, so the field is shown
        // read-only.
        etUsername.setEnabled(false);
        etOldPassword=(EditText)findViewById(R.id.old_password);
    }

    /**
     * Checks run in order and stop at the first failure, flagging only that field; the server call
     * happens only when every check passes. Blank means empty after trim, but the values
     * themselves are compared and sent untrimmed.
     */
    public void changePassword(View v){
        newPassword=etNewPassword.getText().toString();
        confirmPassword=etConfirmPassword.getText().toString();
        oldPassword=etOldPassword.getText().toString();

        if(oldPassword.trim().equals("")){
            etOldPassword.setError("Enter Old Password");

        }else if(newPassword.trim().equals("")){
            etNewPassword.setError("Enter New Password");

        }else if(!validatePassword(newPassword)){
            etNewPassword.setError("Password should be 8 characters long and must contain atleast one uppercase letter, one lower case letter, one number and one special character");

        }else if(confirmPassword.trim().equals("")){
            etConfirmPassword.setError("Enter Confirm password");

        }else if(!newPassword.equals(confirmPassword)){
            etNewPassword.setError("Passwords do not match");
            etConfirmPassword.setError("Passwords do not match");
        }else{

            sendPasswordToServer();
        }
    }

    /**
     * Handles a JSON reply the same way as the callback in sendPasswordToServer, and also
     * dismisses the progress dialog; any parse error is only printed.
     */
    private void getJSONData(String response){
        try{
            JSONObject object=new JSONObject(response);
            String msg=object.getString("login");

            if(msg.equals("Success")){
                sh.edit().putString("password",newPassword).commit();
                Toast.makeText(getBaseContext(),"Password Changed",Toast.LENGTH_LONG).show();

                if(afterLogin){

                    Intent i=new Intent(this, MainActivity.class);
                    i.putExtra("proxies",getIntent().getParcelableArrayListExtra("proxies"));
                    startActivity(i);
                    finish();

                }else{
                    finish();
                }

            }else{

                Toast.makeText(getBaseContext(),"Password couldn't be changed",Toast.LENGTH_LONG).show();
            }

        }catch(Exception e){
            e.printStackTrace();

        }finally {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    void sendPasswordToServer(){

        // Without a connection nothing is sent and no message is shown.
        if(InternetConnectionCheck.checkConnection(ChangePasswordActivity.this)) {
            progressDialog=new ProgressDialog(ChangePasswordActivity.this);

            // Form keys for the change-password request; the endpoint path comes from the
            // changePasswordurl string resource appended to the stored base url.
            HashMap<String,String> data=new HashMap<>();

            data.put("Username",username);
            data.put("txtOldPassword",oldPassword);
            data.put("txtNewPassword",newPassword);

            NetworkCall.networkCall(url+getString(R.string.changePasswordurl), data, this, progressDialog, new Callback() {
                @Override
                public void getData(String result) throws JSONException {

                    try{
                        JSONObject object=new JSONObject(result);
                        String msg=object.getString("login");

                        // The server reports its outcome in the login field. Any value other than
                        // Success counts as failure, and a reply without that field throws and is
                        // only printed.
                        if(msg.equals("Success")){
                            // commit writes synchronously, so the stored password is current
                            // before MainActivity starts.
                            sh.edit().putString("password",newPassword).commit();
                            Toast.makeText(getBaseContext(),"Password Changed",Toast.LENGTH_LONG).show();

                            if(afterLogin){

                                Intent i=new Intent(ChangePasswordActivity.this, MainActivity.class);
                                // Passes on the proxies list this screen was started with.
                                i.putExtra("proxies",getIntent().getParcelableArrayListExtra("proxies"));
                                startActivity(i);
                                finish();

                            }else{
                                finish();
                            }

                        }else{

                            Toast.makeText(getBaseContext(),"Password couldn't be changed",Toast.LENGTH_LONG).show();
                        }

                    }catch(Exception e){
                        e.printStackTrace();

                    }

                }
            });

        }
    }
    /**
     * The lookaheads require a digit, a lowercase letter, an uppercase letter, one of @#$%^&+= and
     * no whitespace, with at least 8 characters in total. For example, Abcdef1@ passes, Abcdefg1
     * fails for lack of a special character, and Abc def1@ fails on the space.
     */
    public boolean validatePassword(final String password) {
        //pattern to check min 8 characters, uppercase, lowercase, number and special character is present
        Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.find();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close from this screen plays the same slide animation.
        overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing is cancelled here so it does not outlive the activity
        // window.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }
}
