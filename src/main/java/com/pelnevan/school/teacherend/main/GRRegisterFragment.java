/*
 * Displays the GR register one student per page in a WebView, posting the stored credentials with
 * the division and student id to the server page. loadDataFromNet fetches the division's student
 * list once, stores it through StudentDetailsDataSource and sets a flag in preferences, so later
 * starts read the ids from the database. Together, studentIds and onpage select the page shown:
 * the arrow buttons step onpage, and GRSearchDialog jumps to a student by calling
 * onActivityResult. Users whose isclassteacher preference is false see an access notice instead.
 */
package com.pelnevan.school.teacherend.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.pelnevan.school.teacherend.database.StudentDetailsDataSource;
import com.pelnevan.school.teacherend.model.StudentDetails;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRRegisterFragment extends Fragment {

    View view;
    WebView webView;
    ImageButton ibRightArrow, ibLeftArrow;
    StudentDetailsDataSource dataSource;
    /**
     * Starts empty so the arrow checks and the length test in onStart work before any ids are
     * loaded.
     */
    int[] studentIds = new int[0];
    /**
     * Index into studentIds of the student on screen. It is kept on the instance, so it survives a
     * stop and start.
     */
    int onpage = 0;
    String url, username, password, divid, NOT_CLASSTEACHER = "<html><body>This feature is only for class teachers</body></html>",
            NO_INTERNET_CONNECTION = "<html><body>Please Check Your Internet Connection and Try Again.</body></html>",
            CONNECTION_TIMEOUT = "<html><body>Please try again after sometime</body></html>";
    final String CONFIG_FILE = "configurations";
    SharedPreferences sh;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    /**
     * studentDetailsStored mirrors the student_detailsflag preference. loaded stops onStart from
     * reloading the page after the first load.
     */
    boolean studentDetailsStored, loaded = false;
    public GRRegisterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_grreigster, null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        progressDialog = new ProgressDialog(getActivity());
        try {
            // onStart can run several times, so any earlier connection is closed before a new one
            // is opened; onDestroyView closes the last one.
            if (dataSource != null)
                dataSource.close();
            dataSource = new StudentDetailsDataSource(getActivity());
            dataSource.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        webView = (WebView) view.findViewById(R.id.grwebview);
        webView.getSettings().setAppCacheEnabled(true);
        // Cached copies of pages are used when present, so a student viewed before may load
        // without a network request.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        sh = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        url = sh.getString("url", null);
        username = sh.getString("username", "");
        password = sh.getString("password", "");
        divid = sh.getString("divid", "");        
        studentDetailsStored = sh.getBoolean("student_detailsflag", false);
        ibLeftArrow = (ImageButton) view.findViewById(R.id.grleftarrow);
        ibLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow stops at the first student. onpage changes before loadView reads
                // it to set arrow visibility.
                if (onpage != 0) {
                    onpage--;
                    loadView(studentIds[onpage]);
                }
            }
        });

        ibRightArrow = (ImageButton) view.findViewById(R.id.grrightarrow);
        ibRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right arrow stops at index length-1; with no ids loaded that bound is -1, so
                // a click does nothing.
                if (onpage < studentIds.length - 1) {
                    onpage++;
                    loadView(studentIds[onpage]);
                }
            }
        });

        ImageButton ibSearch = (ImageButton) view.findViewById(R.id.grsearchbutton);
        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GRSearchDialog searchDialog = new GRSearchDialog();
                // The dialog reports back through this fragment's onActivityResult.
                searchDialog.setTargetFragment(GRRegisterFragment.this, 1);
                searchDialog.show(getActivity().getSupportFragmentManager(), "SearchDialog");
            }
        });

        // A missing isclassteacher preference counts as a class teacher.
        if (sh.getBoolean("isclassteacher", true)) {
            if (!studentDetailsStored) {
                loadDataFromNet();
            } else {
                studentIds = dataSource.getStudentIDs();
                Log.d("Page", String.valueOf(onpage));
                // Only the first load of this instance opens a page, and an empty id list opens
                // none; later starts keep what the WebView already shows.
                if (!loaded && studentIds.length!=0)
                    loadView(studentIds[onpage]);
            }
        } else {
            view.findViewById(R.id.GR_bar).setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            view.findViewById(R.id.ll_access_restrict).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_access_restrict).bringToFront();
        }
    }

    void loadView(int studentId) {
        progressBar.setVisibility(View.VISIBLE);
        // Arrows: at index 0 only the right one shows, at the last index only the left one,
        // otherwise both. With a single student the first branch wins, and the right arrow then
        // does nothing because 0 < 0 fails.
        if (onpage == 0) {
            Log.d("PAGE",""+onpage);
            ibLeftArrow.setVisibility(View.INVISIBLE);
            ibRightArrow.setVisibility(View.VISIBLE);
        } else if (onpage == studentIds.length - 1) {
            Log.d("PAGE",""+onpage);
            ibLeftArrow.setVisibility(View.VISIBLE);
            ibRightArrow.setVisibility(View.INVISIBLE);
        } else {
            Log.d("PAGE",""+onpage);
            ibLeftArrow.setVisibility(View.VISIBLE);
            ibRightArrow.setVisibility(View.VISIBLE);
        }
        // A new WebClient on each load keeps links inside this WebView and drives the progress
        // bar.
        webView.setWebViewClient(new WebClient());
        if (InternetConnectionCheck.checkConnection(getActivity())) {
            try {
                // For divid 7 and studentId 42 this posts to url plus the page name plus
                // "?DivId=7&Studentid=42", with the body "Username=...&Password=...". All values
                // are URL-encoded as UTF-8.
                webView.postUrl(url + getString(R.string.grregisterwebpage) + "?" +
                        "DivId=" + URLEncoder.encode(divid, "UTF-8")
                        + "&Studentid=" + URLEncoder.encode(String.valueOf(studentId), "UTF-8"),
                        ("Username=" + URLEncoder.encode(username, "UTF-8")
                        + "&Password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            webView.loadData(NO_INTERNET_CONNECTION, "text/html", "utf-8");
            view.findViewById(R.id.GR_bar).setVisibility(View.GONE);
        }
        // Also set when offline, so a later start does not retry on its own; paging or searching
        // loads again.
        loaded = true;
    }

    /**
     * Inserts each student from the response into the database, sets student_detailsflag and
     * count, and opens the first student's page. Existing rows are not cleared here;
     * refreshDetails deletes them first.
     */
    void loadDataFromNet() {
        view.findViewById(R.id.GR_bar).setVisibility(View.VISIBLE);
        progressDialog = new ProgressDialog(getActivity());
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Username", username);
        parameters.put("Password", password);
        parameters.put("DivId", divid);
        NetworkCall.networkCall(url + getString(R.string.grregister), parameters, getActivity(), progressDialog, new Callback() {

            @Override
            public void getData(String response) throws JSONException {
                try {
                    Log.d("JSON :", response);
                    JSONObject jo = new JSONObject(response);
                    // The response holds count and four parallel arrays, and entry i of each array
                    // makes one student. Every array needs at least count entries; otherwise the
                    // exception is caught below, possibly after some rows were inserted.
                    int count = jo.getInt("count");
                    JSONArray studentIDs = jo.getJSONArray("studentid");
                    JSONArray studentNames = jo.getJSONArray("student");
                    JSONArray rollNo = jo.getJSONArray("rollno");
                    JSONArray grno = jo.getJSONArray("grno");

                    for (int i = 0; i < count; i++) {
                        // studentid arrives as a string and is parsed; a value that is not a
                        // number throws NumberFormatException, which is also caught below.
                        StudentDetails studentDetails = new StudentDetails(Integer.parseInt(studentIDs.getString(i)),
                                studentNames.getString(i), rollNo.getInt(i), grno.getString(i));
                        dataSource.insertStudentDetails(studentDetails);
                    }
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
                    editor.putBoolean("student_detailsflag", true);
                    editor.putInt("count", count);
                    editor.commit();
                    // Ids are read back from the database rather than from the JSON, so page order
                    // follows getStudentIDs.
                    studentIds = dataSource.getStudentIDs();
                    onpage = 0;
                    // An empty list makes studentIds[0] throw; the exception is caught below and
                    // no page is shown.
                    loadView(studentIds[onpage]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps navigation inside the WebView and hides the page while it loads.
     */
    public class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true makes this WebView load the link itself. The page stays transparent until
         * onPageFinished restores it.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setAlpha(0.0f);
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setAlpha(1.0f);

        }

       public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // Only a timeout replaces the page with the CONNECTION_TIMEOUT message; other errors
            // keep the default handling.
            if(errorCode == ERROR_TIMEOUT) {
                view.stopLoading();
                view.loadData(CONNECTION_TIMEOUT, "text/html","utf-8");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK carries the chosen id in the studentid extra; -1 if the extra is absent.
            int id = data.getIntExtra("studentid", -1);
            // A linear search to keep onpage in step with the chosen id. If the id is not in
            // studentIds, onpage keeps its old value but the page for that id still opens.
            for (int i = 0; i < studentIds.length; i++) {
                if (studentIds[i] == id) {
                    onpage = i;
                    break;
                }
            }
            loadView(id);
            Log.d("ON PAGE", "" + onpage);
        } else if (resultCode != Activity.RESULT_CANCELED) {
            AlertDialog.Builder bd = new AlertDialog.Builder(getActivity());
            bd.setMessage("No such data found");
            bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            bd.show();
        }
    }

    public void refreshDetails() {
        // Stored students are cleared before the fetch so the insert loop does not add to old
        // rows.
        dataSource.deleteStudentDetails();
        loadDataFromNet();
    }
    @Override
    public void onDestroyView() {
        // Closes the connection opened in onStart; the next onStart opens a new one.
        dataSource.close();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a progress dialog that is still showing, so it does not outlive the fragment.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
