/*
 * Shows the signed-in staff member's profile on two tabs: basic details with a photo, and personal
 * details. onStart draws from a JSON copy cached in the "profileDetails" preferences, and fetches
 * it from the server only when no copy exists yet; refreshDetails always fetches. The network
 * callback stores the response's "staffdetails" object in that cache and then calls both loaders.
 * Each loader reads the cached JSON back and fills its own views. The two buttons switch which tab
 * layout is visible.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;
import com.pelnevan.school.teacherend.utility.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment {

    /**
     * Root view from onCreateView; every findViewById below goes through it, so the loaders work
     * only after the view has been created.
     */
    View v;

    /**
     * Preferences file holding the cached profile JSON under the key "details".
     */
    final String MYPROFILE_FILE = "profileDetails";
    /**
     * Shared preferences file that supplies the server base url and the stored photo path.
     */
    final String CONFIG_FILE = "configurations";
    ProgressDialog pd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_myprofile, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replaced by a new dialog on each network load; onDestroy cancels whichever dialog is
        // held last.
        pd = new ProgressDialog(getActivity());

        SharedPreferences prefs = getActivity().getSharedPreferences(MYPROFILE_FILE, Context.MODE_PRIVATE);
        String details = prefs.getString("details", null);

        // The basic tab is shown first on every start, whatever tab was open before.
        final LinearLayout basicDetailsLayout = (LinearLayout) v.findViewById(R.id.basicDetailsLayout);
        basicDetailsLayout.setVisibility(View.VISIBLE);

        final LinearLayout personalDetailsLayout = (LinearLayout) v.findViewById(R.id.personalDetailsLayout);
        personalDetailsLayout.setVisibility(View.GONE);

        // With no cached copy the views stay empty until the network callback fills them; a cached
        // copy is shown at once without any request.
        if (details == null) {
            try {
                loadDataFromNet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadBasicDetails();
            loadPersonalDetails();
        }

        Button basicDetailsButton = (Button) v.findViewById(R.id.basicDetailsButton);
        basicDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basicDetailsLayout.setVisibility(View.VISIBLE);
                personalDetailsLayout.setVisibility(View.GONE);

            }
        });

        Button personalDetailsButton = (Button) v.findViewById(R.id.personalDetailsButton);
        personalDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basicDetailsLayout.setVisibility(View.GONE);
                personalDetailsLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Always goes to the server, even when a cached copy exists, and overwrites that copy.
     */
    public void refreshDetails() {
        try {
            loadDataFromNet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadDataFromNet() throws UnsupportedEncodingException {
        SharedPreferences prefs = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        // With no stored url the request goes to the bare relative path from
        // R.string.myprofileUrl.
        String url = prefs.getString("url", "");
        HashMap<String, String> params = new HashMap<>();
        params = Utilities.fillBasicParameters(params, getActivity());

        pd = new ProgressDialog(getActivity());

        // The callback's work runs only when NetworkCall delivers a response; the views are not
        // touched before that.
        NetworkCall.networkCall(url + getString(R.string.myprofileUrl), params, getActivity(), pd, new Callback() {
            @Override
            public void getData(String response) throws JSONException {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Only the "staffdetails" object is kept; other keys in the response are
                    // dropped.
                    JSONObject staffDetails = responseJson.getJSONObject("staffdetails");
                    SharedPreferences prefs = getActivity().getSharedPreferences(MYPROFILE_FILE, Context.MODE_PRIVATE);
                    // commit() has stored the new JSON before the loaders below read it back from
                    // the same preferences.
                    prefs.edit()
                            .putString("details", staffDetails.toString())
                            .commit();
                    loadBasicDetails();
                    loadPersonalDetails();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * The photo is optional, but the text fields are not: any getString on a missing key throws,
     * the catch at the end stops there, and fields set before that point keep their new values.
     */
    void loadBasicDetails() {
        SharedPreferences prefs = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        String directoryPath = prefs.getString("directory_path", "");
        // An empty path means no photo is stored, and the image view is left as it is.
        if (!directoryPath.equals("")) {
            FileInputStream fis;
            try {
                File f = getContext().getFilesDir();
                // directory_path is resolved against the app's private files directory, so it is a
                // relative path.
                File fileImage = new File(f, directoryPath);
                fis = new FileInputStream(fileImage);
                // decodeStream returns null for data it cannot decode, which leaves the image view
                // blank.
                Bitmap b = BitmapFactory.decodeStream(fis);
                fis.close();
                ImageView iv = (ImageView) v.findViewById(R.id.staffimage);
                iv.setImageBitmap(b);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        prefs = getActivity().getSharedPreferences(MYPROFILE_FILE, Context.MODE_PRIVATE);
        // The default "" makes new JSONObject throw, so with no cache no basic field is filled.
        String details = prefs.getString("details", "");

        try {
            JSONObject j = new JSONObject(details);

            TextView textView = (TextView) v.findViewById(R.id.name);
            // The three name parts are joined with single spaces; an empty middle name leaves two
            // spaces between the other two parts.
            textView.setText(j.getString("firstname") + " " + j.getString("middlename") + " " + j.getString("lastname"));

            textView = (TextView) v.findViewById(R.id.gender);
            textView.setText(j.getString("gender"));


            textView = (TextView) v.findViewById(R.id.career_start_year);
            textView.setText(j.getString("careerstartyear"));

            textView = (TextView) v.findViewById(R.id.present_addr);
            // Formatted as street, city and "state-pincode" on three lines; the permanent address
            // below uses the same layout.
            textView.setText(j.getString("presentaddress") + "\n" + j.getString("presentcity") + "\n" + j.getString("presentstate") + "-" + j.getString("presentpincode"));

            textView = (TextView) v.findViewById(R.id.permanent_addr);
            textView.setText(j.getString("address") + "\n" + j.getString("city") + "\n" + j.getString("state") + "-" + j.getString("pincode"));


            textView = (TextView) v.findViewById(R.id.email);
            textView.setText(j.getString("email"));

            textView = (TextView) v.findViewById(R.id.contact);
            textView.setText(j.getString("phone"));

            // Dates arrive as year-month-day with dashes; a non-empty value must split into at
            // least three parts, or the index step throws and the rest of the method is skipped.
            String date = (String) j.get("dob");
            if (!date.equals("")) {
                String d[] = date.split("-");
                if (d != null)
                    date = d[2] + "-" + d[1] + "-" + d[0];

                textView = (TextView) v.findViewById(R.id.dob);
                textView.setText(date);
            } else {
                textView = (TextView) v.findViewById(R.id.dob);
                textView.setText(date);
            }

            date = (String) j.get("doj");
            if (!date.equals("")) {
                String d[] = date.split("-");
                if (d != null)
                    date = d[2] + "-" + d[1] + "-" + d[0];
                textView = (TextView) v.findViewById(R.id.doj);
                textView.setText(date);
            } else {
                textView = (TextView) v.findViewById(R.id.doj);
                textView.setText(date);
            }

            date = (String) j.get("dol");
            if (!date.equals("")) {
                String d[] = date.split("-");
                if (d != null)
                    date = d[2] + "-" + d[1] + "-" + d[0];
                textView = (TextView) v.findViewById(R.id.dol);
                textView.setText(date);
            } else {
                textView = (TextView) v.findViewById(R.id.dol);
                textView.setText(date);
            }

            date = (String) j.get("epfdate");
            if (!date.equals("")) {
                String d[] = date.split("-");
                if (d != null)
                    date = d[2] + "-" + d[1] + "-" + d[0];
                textView = (TextView) v.findViewById(R.id.epf);
                textView.setText(date);
            } else {
                textView = (TextView) v.findViewById(R.id.epf);
                textView.setText(date);
            }

            // Only 0 shows "No"; any other integer shows "Yes". isteacher below uses the same
            // rule.
            if (j.getInt("isrejoined") == 0) {
                textView = (TextView) v.findViewById(R.id.isrejoined);
                textView.setText("No");
            } else {
                textView = (TextView) v.findViewById(R.id.isrejoined);
                textView.setText("Yes");
            }

            if (j.getInt("isteacher") == 0) {
                textView = (TextView) v.findViewById(R.id.isteacher);
                textView.setText("No");
            } else {
                textView = (TextView) v.findViewById(R.id.isteacher);
                textView.setText("Yes");
            }
            textView = (TextView) v.findViewById(R.id.tv_designation);
            textView.setText(j.getString("staffdesignation"));

            textView = (TextView) v.findViewById(R.id.tv_allocatedto);
            textView.setText(j.getString("allocatedto"));




        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the personal tab from the same cached JSON; a missing key or a bad cache ends the
     * method quietly, and fields set before that point keep their values.
     */
    void loadPersonalDetails() {
        SharedPreferences prefs = getActivity().getSharedPreferences(MYPROFILE_FILE, Context.MODE_PRIVATE);
        String details = prefs.getString("details", "");
        try {
            JSONObject j = new JSONObject(details);

            TextView textView = (TextView) v.findViewById(R.id.blood_group);
            textView.setText(j.getString("bloodgroup"));


            textView = (TextView) v.findViewById(R.id.pan);
            textView.setText(j.getString("panno"));


            textView = (TextView) v.findViewById(R.id.vehicleno);
            textView.setText(j.getString("vehicleno"));


            textView = (TextView) v.findViewById(R.id.squalification);
            textView.setText(j.getString("spousequalification"));


            textView = (TextView) v.findViewById(R.id.soccupancy);
            textView.setText(j.getString("spouseoccupancy"));

            textView = (TextView) v.findViewById(R.id.sname);
            textView.setText(j.getString("spousename"));

            textView = (TextView) v.findViewById(R.id.scontact);
            textView.setText(j.getString("spousecontact"));

            textView = (TextView) v.findViewById(R.id.nationality);
            textView.setText(j.getString("nationality"));

            textView = (TextView) v.findViewById(R.id.religion);
            textView.setText(j.getString("religion"));

            textView = (TextView) v.findViewById(R.id.caste);
            textView.setText(j.getString("caste"));

            textView = (TextView) v.findViewById(R.id.sub_caste);
            textView.setText(j.getString("subcaste"));

            textView = (TextView) v.findViewById(R.id.pf);
            textView.setText(j.getString("pfnumber"));

            textView = (TextView) v.findViewById(R.id.bankno);
            textView.setText(j.getString("bankname"));

            textView = (TextView) v.findViewById(R.id.esino);
            textView.setText(j.getString("esinumber"));

            textView = (TextView) v.findViewById(R.id.disease);
            textView.setText(j.getString("disease"));

            textView = (TextView) v.findViewById(R.id.nname);
            textView.setText(j.getString("nomineename"));

            textView = (TextView) v.findViewById(R.id.nrel);
            textView.setText(j.getString("nomineerelationship"));

            textView = (TextView) v.findViewById(R.id.remarks);
            textView.setText(j.getString("nomineeremarks"));

            textView = (TextView) v.findViewById(R.id.mname);
            textView.setText(j.getString("staffmothername"));

            textView = (TextView) v.findViewById(R.id.fname);
            textView.setText(j.getString("stafffathername"));

            // Code 1 shows "Married" and 2 shows "Divorced"; any other value, 0 included, shows
            // "Unmarried".
            if (j.getInt("maritalstatus") == 1) {
                textView = (TextView) v.findViewById(R.id.mstatus);
                textView.setText("Married");
            } else if (j.getInt("maritalstatus") == 2) {
                textView = (TextView) v.findViewById(R.id.mstatus);
                textView.setText("Divorced");
            } else {
                textView = (TextView) v.findViewById(R.id.mstatus);
                textView.setText("Unmarried");
            }

            textView = (TextView) v.findViewById(R.id.tv_accno);
            textView.setText(j.getString("accountno"));

            // Child names come as one comma-separated string and are shown one per line.
            String childs = j.getString("childname");
            // For "A,B" the loop builds "A\nB\n"; an empty string splits into one empty part, so
            // the text becomes a single newline.
            String names[] = childs.split(",");
            if (names.length > 0) {
                childs = "";
                for (String c : names)
                    childs += c + "\n";
            }

            textView = (TextView) v.findViewById(R.id.tv_child_name);
            textView.setText(childs);


        } catch (Exception e) {
        }
    }

    /**
     * Cancels a dialog still on screen so it is not left behind when the fragment goes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pd != null && pd.isShowing())
            pd.cancel();
    }
}
