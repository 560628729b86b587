/*
 * Performs a form-encoded HTTP POST on a background thread while a modal progress dialog is shown,
 * then passes the response body to a Callback on the main thread. onPreExecute shows the dialog,
 * doInBackground builds the body and reads a 200 response, and onPostExecute delivers the result
 * and dismisses the dialog. Unknown-host and connection-refused errors close the dialog and show a
 * NoInternetDialog by posting to the UI thread. The context is cast to AppCompatActivity in
 * several places, so it must be one.
 */
package com.pelnevan.school.teacherend.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.pelnevan.school.teacherend.main.NoInternetDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadJSONData extends AsyncTask<Void,Void,String> {

    String urlString;
    HashMap<String, String> parametersMap;
    Callback callback;
    Context context;
    ProgressDialog progressDialog;

    public DownloadJSONData(String url, HashMap<String, String> parameters, Callback cb, Context context, ProgressDialog dialog){
        callback = cb;
        urlString = url;
        parametersMap = parameters;
        this.context = context;
        // The dialog passed in is replaced in onPreExecute, so the caller's dialog is never shown
        // or dismissed by this task.
        progressDialog = dialog;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so back does not close it; it closes only through the dismiss calls in
        // this class.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";
        String parameters = "";
        try {
            if(parametersMap!=null && parametersMap.size()!=0) {
                Iterator<String> stringIterator = parametersMap.keySet().iterator();
                StringBuilder sb = new StringBuilder();
                while (stringIterator.hasNext()) {
                    String key = stringIterator.next();
                    sb.append(key + "=" + URLEncoder.encode(parametersMap.get(key), "UTF-8") + "&");
                }
                // Drops the trailing "&"; for example {"a":"x y"} gives "a=x+y". Pair order
                // follows HashMap iteration. A null or empty map leaves parameters empty, so an
                // empty body is posted.
                parameters = sb.substring(0, sb.length() - 1);
            }

            Log.d("URL",urlString);
            // The "?"-joined form is only logged; the request goes to urlString unchanged, with
            // parameters in the body.
            Log.d("PARAMETERS", urlString + "?" + parameters);

            URL url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

            // parameters are sent as the POST body
            wr.writeBytes(parameters);
            wr.flush();
            wr.close();

            try {
                int responseCode = conn.getResponseCode();
                System.out.println("GET Response Code :: " + responseCode);

                // Non-200 responses are only logged; response stays empty and is still delivered
                // to the callback.
                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    InputStream ip=new BufferedInputStream(conn.getInputStream());
                    StringBuilder sb=new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(ip));
                    String res;

                    while ((res=reader.readLine())!=null){
                        sb.append(res);
                    }
                    ip.close();
                    response = sb.toString();

                } else {
                    Log.d("Error","Print not ok");
                }
            }catch (Exception e){
                // Exceptions in this inner block, including one from getResponseCode, are printed
                // here and never reach the outer handlers, so no NoInternetDialog appears and the
                // dialog stays until onPostExecute.
                e.printStackTrace();

            }
            finally {
                conn.disconnect();
            }

        } catch (UnknownHostException e) {
            // The dialog is closed before the NoInternetDialog appears; onPostExecute still runs
            // afterwards with an empty result.
            progressDialog.dismiss();
            e.printStackTrace();
            final NoInternetDialog nointernet = new NoInternetDialog();
            // Fragments are shown on the main thread; this is the background thread.
            ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nointernet.show(((AppCompatActivity)context).getSupportFragmentManager(),"nointernet");
                }
            });
        } catch (ConnectException e){
            e.printStackTrace();
            progressDialog.dismiss();
            final NoInternetDialog nointernet = new NoInternetDialog();
            // Fragments are shown on the main thread; this is the background thread.
            ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nointernet.show(((AppCompatActivity)context).getSupportFragmentManager(),"nointernet");
                }
            });
        } catch (Exception e){
            // Other failures, such as a malformed URL, only close the dialog; nothing tells the
            // user.
            e.printStackTrace();
            progressDialog.dismiss();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        Log.d("RESPONSE :",result);
        try {
            // The callback is skipped while the activity is finishing, so it does not update a
            // screen that is going away; anything it throws is printed and swallowed.
            if (!((AppCompatActivity) context).isFinishing()) {
                
                callback.getData(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            Log.v("finally","");
            // On the error paths the dialog was already dismissed, so isShowing is false and
            // nothing more happens; a finishing activity also skips the dismiss.
            if(progressDialog != null) {
                if (progressDialog.isShowing()) {
                    if (!((AppCompatActivity)context).isFinishing()) {
                        Log.v("in Finally","");
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

}
