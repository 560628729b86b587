package com.pelnevan.school.teacherend.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.pelnevan.school.teacherend.main.NoInternetDialog;

import java.util.HashMap;

public class NetworkCall {
    public NetworkCall(){}

    /**
     * parameters are sent as form POST body parameters, not HTTP headers. context must be an
     * AppCompatActivity. The request starts only if the connection check passes.
     */
    public static void networkCall(String url, HashMap<String, String> parameters, Context context, ProgressDialog dialog, Callback callback){
        if(InternetConnectionCheck.checkConnection(context)){
            Log.v("url in connection",""+url);
            new DownloadJSONData(url,parameters,callback,context,dialog).execute();
        }
        else{
            NoInternetDialog nointernet = new NoInternetDialog();
            nointernet.show(((AppCompatActivity)context).getSupportFragmentManager(),"No Internet");
        }
    }
}
