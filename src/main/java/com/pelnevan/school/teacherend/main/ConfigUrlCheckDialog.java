package com.pelnevan.school.teacherend.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ConfigUrlCheckDialog extends DialogFragment {
    final String CONFIG_FILE="configurations";

    /**
     * Shared by the click handler and both loadUrl attempts; the https retry rewrites it in place.
     */
    String url;
    EditText etUrl;
    /**
     * Set in onAttach only when the activity implements the listener; otherwise it stays null.
     */
    ConfigDialogListener mListener;
    public ConfigUrlCheckDialog() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // A failed cast is only logged.
            mListener= (ConfigDialogListener) activity;
        }catch(Exception e){
            Log.d("",""+e.toString());
        }

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("Configuration Settings");

        View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_configurlcheck,null);
        etUrl=(EditText)view.findViewById(R.id.url);

        builder.setView(view);
        builder.setCancelable(false);


        // getArguments is read without a null check, so callers must set arguments before show.
        // highlight true marks the field with an error when the dialog is reopened after a
        // rejected url.
        if(getArguments().getBoolean("highlight",false)){
            etUrl.setError("Enter Valid URL");
        }

        // A null listener here, replaced in onShow, stops AlertDialog from closing itself on Send,
        // so the dialog stays open while the url is checked.
        builder.setPositiveButton("Send",null);
        final AlertDialog alertDialog=builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button btn = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(InternetConnectionCheck.checkConnection(getActivity())) {
                            // The scheme is added here; an empty field is rejected below without
                            // any request.
                            url = "http://" + etUrl.getText().toString();
                            Log.d("url", url);
                            // Empty input goes straight to onIncorrectURL, which in the host
                            // reopens the dialog with highlight set.
                            if (!etUrl.getText().toString().equals("")) {
                                // true marks the first, http attempt: it shows the progress dialog
                                // and allows one https retry.
                                loadUrl(getActivity(), true);
                            } else {
                                mListener.onIncorrectURL();
                            }

                        }else{
                            NoInternetDialog noInternetDialog = new NoInternetDialog();
                            noInternetDialog.show(getActivity().getSupportFragmentManager(),"No Internet");
                        }
                    }
                });
            }
        });
        return alertDialog;
    }
    public void loadUrl(final Context context, final boolean checkHTTPS){
        new AsyncTask<Void,Void,Void>(){
            // Response text for this task, left null when the request throws or the status is not
            // 200.
            String data;
            ProgressDialog progressDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the first attempt shows a progress dialog. The https retry runs without
                // one, and the first attempt's finally block dismisses its own dialog.
                if(checkHTTPS) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Checking URL..");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Log.d("URL",url + getString(R.string.configurl));
                    URL configUrl = new URL(url + getString(R.string.configurl));

                    HttpURLConnection httpCon = (HttpURLConnection) configUrl.openConnection();

                    //add reuqest header
                    httpCon.setRequestMethod("POST");
                    httpCon.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    //Request Parameters
                    httpCon.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(httpCon.getOutputStream());
                    wr.flush();
                    wr.close();

                    try {
                        int responseCode = httpCon.getResponseCode();
                        System.out.println("GET Response Code :: " + responseCode);
                        // Any status other than 200 leaves data null, so onPostExecute takes the
                        // failure path.
                        if (responseCode == HttpURLConnection.HTTP_OK) { // success


                            InputStream in = new BufferedInputStream(
                                    httpCon.getInputStream());

                            StringBuilder result = new StringBuilder();

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            // Lines are joined without separators, which is enough for a JSON
                            // reply.
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            in.close();

                            data=result.toString();
                        }else{
                            Log.d("Error","Print not ok");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        httpCon.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // Null or malformed data throws here, as does a missing protocol or a msg that
                    // is not a string. Control then goes to the catch and its https retry.
                    JSONObject object = new JSONObject(data);
                    String msg = (String) object.get("msg");
                    String protocol=object.getString("protocol");
                    // A well-formed reply without the Welcome prefix fails at once, with no https
                    // retry.
                    if(msg.trim().startsWith("Welcome")) {
                        SharedPreferences.Editor editor=context
                                .getSharedPreferences(CONFIG_FILE,Context.MODE_PRIVATE)
                                .edit();
                        // The scheme is removed so the protocol named in the reply replaces it,
                        // whichever scheme the successful attempt used.
                        url=url.replace("http://","");
                        url=url.replace("https://","");
                        editor.putString("url",protocol+url);
                        // A missing or non-boolean flag throws before commit, so nothing is saved
                        // and the catch treats it like a failed request.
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

                        editor.commit();
                        // Dismissed before the callback, because onCorrectURL in the host starts
                        // LoginActivity and finishes the activity.
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        mListener.onCorrectURL();
                    }else{
                        mListener.onIncorrectURL();
                    }
                } catch (Exception e) {
                    if(checkHTTPS){
                        url=url.replace("http://","https://");
                        loadUrl(getActivity(),false);
                    }else {
                        mListener.onIncorrectURL();
                    }
                    e.printStackTrace();
                }finally {
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.execute();
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling closes the host activity as well, so start-up does not continue without a
        // url.
        getActivity().finish();
    }

    public interface ConfigDialogListener{
        void onCorrectURL();
        void onIncorrectURL();
    }
}
