/*
 * Runs one HTTP POST off the main thread and passes the response body to a Callback on the main
 * thread. Parameters are added to the URL as a query string, and nothing is written to the request
 * body. A failure, a non-200 status or an unknown host leaves the result as an empty string, and
 * that empty result still reaches the callback. Each instance is an AsyncTask, so it can be
 * executed only once.
 */
package com.pelnevan.school.teacherend.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class DownloadData extends AsyncTask<Void,Void,String> {

    String urlString;
    HashMap<String, String> parametersMap;
    Callback callback;
    Context context;

    public DownloadData(String url, HashMap<String, String> parameters, Callback cb){
        callback = cb;
        urlString = url;
        parametersMap = parameters;

    }

    @Override
    protected String doInBackground(Void... voids) {
        // Stays empty unless a 200 response is read, so every failure path returns an empty
        // result.
        String response = "";
        String parameters = "";
        try {
            if(parametersMap!=null && parametersMap.size()!=0) {
                Iterator<String> stringIterator = parametersMap.keySet().iterator();
                StringBuilder sb = new StringBuilder();
                while (stringIterator.hasNext()) {
                    String key = stringIterator.next();
                    // A null value makes URLEncoder.encode throw, and the outer catch then ends
                    // the task with an empty response.
                    sb.append(key + "=" + URLEncoder.encode(parametersMap.get(key), "UTF-8") + "&");
                }
                // Drops the trailing "&". An empty map is skipped above, so the URL is sent bare.
                // Example: {"q":"a b"} gives "?q=a+b". Keys are not encoded.
                parameters = sb.substring(0, sb.length() - 1);
                parameters = "?" + parameters;
            }
            Log.d("URL",urlString);
            Log.d("PARAMETERS",urlString+parameters);
            URL url = new URL(urlString+parameters);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

            // Opening the output stream with doOutput set sends the POST with an empty body; the
            // query string carries the parameters.
            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

            wr.flush();
            wr.close();

            try {
                int responseCode = conn.getResponseCode();
                System.out.println("GET Response Code :: " + responseCode);


                // Only a 200 body is read; any other status is logged and leaves response empty.
                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    InputStream ip=new BufferedInputStream(conn.getInputStream());
                    StringBuilder sb=new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(ip));
                    String res;

                    // readLine strips line breaks, so a multi-line body is joined without
                    // separators.
                    while ((res=reader.readLine())!=null){
                        sb.append(res);
                    }
                    ip.close();
                    response = sb.toString();

                } else {
                    Log.d("Error","Print not ok");
                }
            }catch (Exception e){
                e.printStackTrace();

            }
            finally {
                // Releases the connection whether reading succeeded or threw.
                conn.disconnect();
            }

        } catch (UnknownHostException e) {

        } catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        // result is never null here because doInBackground starts from an empty string.
        Log.d("RESPONSE :",result);
        try {
            // A JSONException from the callback is printed and swallowed, so a parse error does
            // not crash the main thread.
            callback.getData(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
