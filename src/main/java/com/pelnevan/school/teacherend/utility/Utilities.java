/*
 * Helpers for server calls and upgrade prompts, built around the shared preferences that hold the
 * login credentials, staff details and cached token. getAuthToken returns a still-valid cached JWT
 * or logs in again with the stored username and password. On success it saves the returned profile
 * and token, then passes the returned version limits to checkBuildVersion, which may open
 * updateAppDialog to send the user to the store. When no reply arrives or it cannot be parsed, the
 * user is sent back to ConfigUrlCheckActivity. fillBasicParameters and fromHtml are standalone
 * helpers for request maps and HTML text.
 */
package com.pelnevan.school.teacherend.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.widget.Toast;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.main.ConfigUrlCheckActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Utilities {

    /**
     * Adds the stored credentials and staff id to the caller's map under the keys Username,
     * Password and Staffid, using empty strings for missing values, and returns the same map.
     */
    public static HashMap<String, String> fillBasicParameters(HashMap<String, String> hm, Context context) {
        SharedPreferences sp = context.getSharedPreferences("configurations", Context.MODE_PRIVATE);

        hm.put("Username", sp.getString("username", ""));
        hm.put("Password", sp.getString("password", ""));
        hm.put("Staffid", sp.getString("staffid", ""));
        return hm;
    }


    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Android N and later take a flags argument; legacy mode keeps the parsing the
        // single-argument call gives on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Needs a Context that is an AppCompatActivity, since the redirect paths and the UI-thread
     * call cast it, and performs blocking network I/O. Returns an empty string without contacting
     * the server when no staff id is stored.
     */
    public static String getAuthToken(final Context context, final ProgressDialog pdialog) {

        String authToken = "";
        final SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.CONFIG_FILE), Context.MODE_PRIVATE);

        String staff_id_encoded = sp.getString("staffid", null);
        if (staff_id_encoded == null) return "";
        authToken = sp.getString("authToken", "");

        try {

            // Reuse the cached JWT while it is valid for more than 20 more seconds
            if (!authToken.equals("")) {
                // A JWT is header.payload.signature; index 1 is the Base64url payload whose exp
                // claim is in seconds. Example: exp 1000 with now at 985 leaves 15 seconds, not
                // above 20, so a new login follows.
                String base64EncodedJwt = authToken.split("\\.")[1];
                JSONObject payload = new JSONObject(new String(Base64.decode(base64EncodedJwt, Base64.URL_SAFE)));
                if (payload.getLong("exp") - (System.currentTimeMillis() / 1000) > 20) {
                    return authToken;
                }
            }

            final String username = sp.getString("username", "");
            final String password = sp.getString("password", "");
            final String url = sp.getString("url", "");

            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put("Username", username);
            hashmap.put("Password", password);

            String response = null;
            String postParameters = "";
            try {
                // Builds a form body such as Username=a&Password=b; HashMap order decides which
                // pair comes first, and the substring drops the final ampersand.
                if (hashmap.size() != 0) {
                    Iterator<String> keyIterator = hashmap.keySet().iterator();
                    StringBuilder appended_params = new StringBuilder();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        String value = hashmap.get(key);
                        appended_params.append(key + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                    }
                    postParameters = appended_params.substring(0, appended_params.length() - 1);
                }

                // The login path is appended to the stored server base url; an empty or malformed
                // url throws here and leaves response null.
                URL urlGen = new URL(url + context.getResources().getString(R.string.loginurl));
                HttpURLConnection urlConnection = (HttpURLConnection) urlGen.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(postParameters);
                wr.flush();
                wr.close();
                int code = urlConnection.getResponseCode();

                // Only an HTTP 200 body is read; any other status keeps response null and takes
                // the no-response branch below.
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    StringBuilder sb = new StringBuilder();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();

                    response = sb.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (response != null) {
                JSONObject json = new JSONObject(response);
                // These four fields are read before the login result, so a reply lacking any of
                // them throws a JSONException and ends in the outer catch, which returns to the
                // server address screen.
                int ver_code = Integer.parseInt(json.getString("androidversioncode"));
                int forceupdate = json.getInt("forceUpdate");
                int minAndroid = json.getInt("minandroid");
                int maxAndroid = json.getInt("maxandroid");

                if (json.getString("login").equals("success")) {
                    // The casts require these fields to be JSON strings and a JSON boolean;
                    // another type throws ClassCastException, also handled by the outer catch.
                    String id = (String) json.get("staffid");
                    String standardid = (String) json.get("standardid");
                    String divid = (String) json.get("divid");
                    String standard = (String) json.get("standard");
                    String div = (String) json.get("div");
                    boolean isclassteacher = (Boolean) json.get("isclassteacher");
                    String name = (String) json.get("staffname");
                    String aca_startdate = (String) json.get("acastartdate");
                    String aca_enddate = json.getString("acaenddate");
                    authToken = json.getString("token");

                    // Saves the profile with commit, which writes synchronously before the update
                    // check is posted; the token stored here is the one later calls reuse while
                    // unexpired.
                    SharedPreferences.Editor editor = sp.edit();

                    editor.putString("username", username);
                    editor.putString("password", password);
                    editor.putString("staffid", id);
                    editor.putString("standardid", standardid);
                    editor.putString("divid", divid);
                    editor.putString("standard", standard);
                    editor.putString("div", div);
                    editor.putBoolean("isclassteacher", isclassteacher);
                    editor.putString("name", name);
                    editor.putString("aca_startdate", aca_startdate);
                    editor.putString("aca_enddate", aca_enddate);
                    editor.putString("authToken", authToken);
                    editor.commit();

                    // The update dialog must be made on the main thread; the login above runs on a worker thread.
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkBuildVersion(ver_code, null, forceupdate, context, maxAndroid, minAndroid);
                        }
                    });
                } else if (json.getString("login").equals("inactive")) {
                    context.startActivity(new Intent(context, ConfigUrlCheckActivity.class));
                    ((AppCompatActivity) context).finish();
                } else if (json.getString("login").equals("failure")) {
                    context.startActivity(new Intent(context, ConfigUrlCheckActivity.class));
                    ((AppCompatActivity) context).finish();
                }
            } else {
                // No response from the server: back to the server address screen
                try {
                    // Throwing and catching at once routes the missing reply through the same
                    // dismiss-and-redirect steps as an error.
                    throw new IOException("No response from the server");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pdialog != null && pdialog.isShowing())
                        pdialog.dismiss();

                    context.startActivity(new Intent(context, ConfigUrlCheckActivity.class));
                    ((AppCompatActivity) context).finish();
                }
            }

        } catch (Exception e) {
            // Reached on JSON or cast errors while handling the reply; the progress dialog is
            // dismissed before the activity is finished.
            e.printStackTrace();
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();

            context.startActivity(new Intent(context, ConfigUrlCheckActivity.class));
            ((AppCompatActivity) context).finish();
        } finally {
            // Returning from finally discards any exception still in flight, so the method never
            // throws and yields whatever authToken holds: the fresh token, the cached one, or an
            // empty string.
            return authToken;
        }
    }

    /**
     * Only maxAndroid and minAndroid choose the path: with maxAndroid above 15 a prompt appears,
     * made mandatory when minAndroid is also above 15, e.g. 20 and 10 give an optional prompt
     * while 20 and 18 force it. Otherwise the caller's intent, if any, is started and the current
     * activity finished.
     */
    public static void checkBuildVersion(int ver_code, Intent intent, int force_update, final Context context, int maxAndroid, int minAndroid) {

        if (maxAndroid > 15) {
            int forceUpdateRequired = 0;
            if (minAndroid > 15)
                forceUpdateRequired = 1;
            updateAppDialog(intent, forceUpdateRequired, context);
        } else {
            if (intent != null) {
                context.startActivity(intent);
                ((AppCompatActivity) context).finish();
            }
        }

    }

    /**
     * forceUpdateRequired 1 builds a dialog that back or outside taps cannot dismiss, whose only
     * exits are closing the activity or opening the store; any other value gives an optional
     * prompt whose No button continues to intent when one is given.
     */
    public static void updateAppDialog(final Intent intent, final int forceUpdateRequired, final Context context) {

        if (forceUpdateRequired == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("Update Available")
                    .setMessage("A new version is available. You will need to update the application.")
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((AppCompatActivity) context).finish();
                        }
                    }).setPositiveButton("Update", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    final String appPackageName = context.getPackageName();
                    try {
                        // Opens the store app through its market scheme; if no activity handles
                        // that, the same listing is opened by web URL.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }).create().show();

        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Update Available")
                    .setMessage("A new version is available. Would you like to update the application?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (intent != null) {
                                if (forceUpdateRequired == 1) {
                                    Toast.makeText(context, "Please update application first!", Toast.LENGTH_LONG).show();
                                } else {
                                    context.startActivity(intent);
                                    ((AppCompatActivity) context).finish();
                                }
                            }
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    final String appPackageName = context.getPackageName();
                    try {
                        // Same store fallback as in the forced dialog.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }).create().show();
        }
    }
}
