/*
 * Syncs the notice list with the server and shows the current notices. Each load sends the last
 * sync time and merges the response into the local NoticeDataSource: it updates or inserts the
 * notices it gets and deletes the ones reported as removed. It then stores a new sync time and
 * shows the current notices from the database. Tapping a row opens NoticeViewActivity. A notice id
 * passed in the arguments is opened automatically once after the first load that finds it.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevan.school.teacherend.database.NoticeDataSource;
import com.pelnevan.school.teacherend.model.Notice;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBoardFragment extends Fragment {

    View v;
    ListView lv;
    /**
     * Id of a notice to open automatically after loading; -1 means none, and it is reset to -1
     * after one attempt.
     */
    int id;
    String url, username, password;
    String staffId;
    String CONFIG_FILE = "configurations";
    ProgressDialog progressDialog;

    List<Notice> notices;
    /**
     * Chooses between a network load and a local database read in onStart; it starts false.
     */
    boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_noticeboard, null);

        // The arguments bundle must be set by the caller; its "id" feeds the automatic open step.
        id = getArguments().getInt("id");

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The "no notices" text stays hidden until a load decides whether the list is empty.
        getActivity().findViewById(R.id.txtnonotice).setVisibility(View.GONE);
        progressDialog = new ProgressDialog(getActivity());
        if (!loaded) {
            try {
                loadDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reads current notices from the database off the main thread into the notices field;
            // the list view itself is not rebuilt here.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    NoticeDataSource nds = new NoticeDataSource(getContext());
                    nds.open();
                    notices = nds.getCurrentNotices();
                    nds.close();
                    return null;
                }
            }.execute();
        }

    }

    public void refreshDetails() {
        try {
            loadDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadDetails() throws SQLException, UnsupportedEncodingException {
        SharedPreferences prefs = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        url = prefs.getString("url", null);
        // Empty on the first run, and then no lastDate is sent.
        String lastSyncDate = prefs.getString("lastnoticesyncdate", "");
        HashMap<String, String> params = new HashMap<>();
        params = Utilities.fillBasicParameters(params, getActivity());
        if (!lastSyncDate.equals("")) {
            params.put("lastDate", "" + lastSyncDate);
        }
        progressDialog = new ProgressDialog(getActivity());
        NetworkCall.networkCall(url + getResources().getString(R.string.noticelisturl), params, getActivity(), progressDialog, new Callback() {
            @Override
            public void getData(String response) throws JSONException {
                NoticeDataSource nds = new NoticeDataSource(getActivity());
                final SharedPreferences prefs = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
                // Captured before the response is processed, so the stored sync time reflects when
                // processing began.
                Date currentDate = new Date();
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    String nodeName = "notice";

                    // Getting JSON Array node
                    JSONArray notice = (JSONArray) jsonObj
                            .get(nodeName);


                    // looping through All data
                    nds.open();
                    // Taken once before the loops, so the deletion pass checks only ids that were
                    // stored before this response.
                    Set<Integer> noticeIDs = nds.getNoticeIDs();

                    for (int i = 0; i < notice.length(); i++) {
                        JSONObject data = notice.getJSONObject(i);

                        // noticeid arrives as a string and is parsed to an int.
                        int id = Integer.parseInt(data.getString("noticeid"));
                        // The body is stored empty; this response supplies only the id, title and
                        // dates.
                        Notice nt = new Notice(
                                id,
                                data.getString("title"),  // Title
                                data.getString("startdate"),    // Start Date
                                data.getString("enddate"),  //End Date
                                ""   // Notice
                        );

                        if (noticeIDs.contains(id)) {
                            nds.updateNotice(nt);
                            // An updated notice loses its stored attachments.
                            nds.deleteNoticeAttachments(id);
                        } else {
                            boolean result = nds.insertNotice(nt);
                            Log.d("INSERTED", "" + result);
                        }
                    }
                    //Deleted Notices
                    nodeName = "deletednotice";
                    notice = (JSONArray) jsonObj
                            .get(nodeName);
                    for (int i = 0; i < notice.length(); i++) {
                        JSONObject data = notice.getJSONObject(i);

                        int nid = Integer.parseInt(data.getString("id"));
                        // Removed ids the device never stored are skipped.
                        if (noticeIDs.contains(nid)) {
                            nds.deleteNotice(nid);
                            nds.deleteNoticeAttachments(nid);
                        }
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Stored five minutes back: a sync processed at 10:30:00 saves 10:25:00, so
                    // the next lastDate reaches five minutes before this run.
                    currentDate = new Date((currentDate.getTime() - (5 * 60 * 1000)));
                    String dateString = sdf.format(currentDate);
                    prefs.edit().putString("lastnoticesyncdate", dateString).commit();
                    Log.d("lastnoticesyncdate", "" + sdf.format(currentDate));
                    // The list is read before past notices are purged, so it holds whatever
                    // getCurrentNotices returns at this point.
                    notices = nds.getCurrentNotices();
                    nds.deletePastNotice();
                    Log.d("NOTICE SIZE", String.valueOf(notices.size()));
                    nds.close();

                    // Exactly one of the empty-state text and the list is visible after each load.
                    if (notices.size() == 0) {
                        getActivity().findViewById(R.id.txtnonotice).setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.noticelist).setVisibility(View.GONE);
                    } else {
                        getActivity().findViewById(R.id.noticelist).setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.txtnonotice).setVisibility(View.GONE);
                        lv = (ListView) getActivity().findViewById(R.id.noticelist);
                        lv.setAdapter(new NoticeAdapter(getActivity(), notices));

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent i = new Intent(getActivity(), NoticeViewActivity.class);
                                // Title, id and stored body travel to the viewer as extras; the
                                // body is the empty string saved above for notices loaded here.
                                i.putExtra("noticetitle", notices.get(position).getTitle());
                                i.putExtra("noticeid", notices.get(position).getNotice_ID());
                                i.putExtra("noticedata", notices.get(position).getData());
                                startActivity(i);
                                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            }
                        });

                        Log.d("FROM INTENT-ID", "" + id);

                        // Here id is the fragment field, not the loop variable; when several rows
                        // match, the last matching position wins.
                        if (id != -1) {
                            int pos = -1;
                            for (int i = 0; i < notices.size(); i++) {
                                if (id == notices.get(i).getNotice_ID())
                                    pos = i;
                            }
                            Log.d("Position", String.valueOf(pos));
                            if (pos != -1)
                                lv.performItemClick(lv.getChildAt(pos), pos, lv.getAdapter().getItemId(pos));
                            // Reset even when no row matched, so later refreshes never open a
                            // notice on their own.
                            id = -1;
                        }
                    }
                } catch (JSONException e) {
                    // The database is closed on a JSON failure; the views keep what they showed
                    // before.
                    nds.close();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each row shows a notice's start date and title, drawn from the list passed in.
     */
    class NoticeAdapter extends ArrayAdapter<Notice> {

        private final Context context;
        private final List<Notice> nots;

        public NoticeAdapter(Context context, List<Notice> objects) {
            super(context, R.layout.row_noticeboard, objects);
            this.context = context;
            this.nots = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.row_noticeboard, null, false);

            TextView textView = (TextView) rowView.findViewById(R.id.notice_startdate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A start date in yyyy-MM-dd form is shown as dd-MM-yyyy; if it does not parse,
                // the raw string is shown instead.
                Date date = sdf1.parse(nots.get(position).getStartDate());
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                textView.setText(df.format(date));
            } catch (ParseException e) {
                textView.setText(nots.get(position).getStartDate());
            }

            textView = (TextView) rowView.findViewById(R.id.notice_title);
            textView.setText(nots.get(position).getTitle());

            return rowView;
        }
    }

    /**
     * Cancels the latest dialog if it is still showing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
