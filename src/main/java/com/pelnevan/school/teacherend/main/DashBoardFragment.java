/*
 * Shows a name and a photo read from the saved configuration and, when the fragment arguments
 * carry any proxies, a table of them. onStart rereads the configuration on every start, but
 * loadView runs only once per instance, guarded by loaded. The photo comes from a local copy in
 * the app's files directory when directory_path is saved. Otherwise loadImage downloads it from
 * url plus imagePath, writes it there as a PNG and saves the file name as directory_path, so later
 * loads stay local. refreshDetails downloads the photo again.
 */
package com.pelnevan.school.teacherend.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevan.school.teacherend.model.Proxy;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DashBoardFragment extends Fragment {

    View view;
    TextView tvStaffName;
    ImageView ivStaffImage;
    final String CONFIG_FILE = "configurations";
    SharedPreferences sh;
    String url, name, imagePath,directory_path = null;
    /**
     * Set once loadView has run, so a second onStart does not append the proxy rows to the table
     * again.
     */
    boolean loaded = false;
    /**
     * Filled by the background download and read by onPostExecute; if a later download fails, it
     * keeps its earlier value.
     */
    Bitmap bitmap;

    public DashBoardFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard, null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up once the inflated view is stored. Preferences are read on every
        // start, so values written since the last start, such as directory_path, are picked up.
        tvStaffName = (TextView) view.findViewById(R.id.staffname);
        ivStaffImage = (ImageView) view.findViewById(R.id.staffimage);
        sh = getActivity().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        url = sh.getString("url", null);
        name = sh.getString("name", null);
        imagePath = sh.getString("imagepath", null);
        directory_path = sh.getString("directory_path",null);
        Log.d("Data", name + imagePath);
        if (!loaded) {
            loadView();
        }
    }

    void loadView() {

        // A picture is shown only when the image path is not empty; with an empty path the image
        // view is left as inflated.
        if (!sh.getString("imagepath", null).equalsIgnoreCase("")){
            // A saved directory_path means an earlier download already stored the picture. It
            // holds only a file name inside getFilesDir, as written by onPostExecute.
            if (directory_path!=null && !directory_path.equals("")) {
                try {
                    File f = new File(getContext().getFilesDir(), directory_path);
                    FileInputStream fis = new FileInputStream(f);
                    Bitmap b = BitmapFactory.decodeStream(fis);
                    fis.close();
                    ivStaffImage.setImageBitmap(b);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                loadImage();
            }
        }
        tvStaffName.setText(name);
        LinearLayout ll_proxy = (LinearLayout) view.findViewById(R.id.ll_proxy);
        TableLayout tb_proxy = (TableLayout) view.findViewById(R.id.tb_proxy);
        // The list comes from the fragment arguments under the key proxies; a null or empty list
        // hides the whole section.
        ArrayList<Proxy> proxies = getArguments().getParcelableArrayList("proxies");
        if (proxies != null && !proxies.isEmpty()) {
            ll_proxy.setVisibility(View.VISIBLE);
            for (Proxy p : proxies) {
                // Each proxy inflates its own row and the row is appended, so running this loop
                // twice would show every row twice.
                TableRow tr_proxy = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.row_proxy, null);
                TextView tv_time = (TextView) tr_proxy.findViewById(R.id.tv_time);
                TextView tv_std_div = (TextView) tr_proxy.findViewById(R.id.tv_std_div);
                TextView tv_teacher = (TextView) tr_proxy.findViewById(R.id.tv_teacher_name);
                String pno = "";
                if(!p.getPeriodNo().equals("")){
                    pno = p.getPeriodNo()+" - ";
                }
                // Time and subject share one cell on two lines, for example "09:00\nMaths".
                tv_time.setText(p.getTime()+"\n"+p.getSubject());
                tv_teacher.setText(p.getTeacherName());
                tv_std_div.setText(p.getStdDiv());
                tb_proxy.addView(tr_proxy);
            }
        } else {
            ll_proxy.setVisibility(View.GONE);
        }
        loaded = true;
    }

    void loadImage() {
        // The download runs only when a connection is found; otherwise a NoInternetDialog is shown
        // and nothing else changes.
        if (InternetConnectionCheck.checkConnection(getActivity())) {
            new AsyncTask<Void, Void, Void>() {
                ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
                    // dismisses it.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Loading Profile Picture..");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // The address is a plain concatenation, so url must end where imagePath
                        // begins, for example a base ending in a slash followed by photos/s1.jpg.
                        URL imageUrl = new URL(url + imagePath);
                        HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                        connection.setDoInput(true);
                        connection.connect();

                        InputStream inputStream = connection.getInputStream();

                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (Exception e) {
                        // Any failure is only logged, and bitmap keeps whatever it held before.
                        Log.d("Image processing", e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The local file is named after the last segment of imagePath, so
                    // photos/s1.jpg is stored as s1.jpg in getFilesDir.
                    File file = new File(getContext().getFilesDir(), imagePath.split("/")[imagePath.split("/").length - 1]);
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                        // The name is saved only after the file is written, so a failed write
                        // leaves directory_path unchanged and a later start downloads again.
                        directory_path =imagePath.split("/")[imagePath.split("/").length - 1];
                        SharedPreferences.Editor editor = sh.edit();
                        editor.putString("directory_path",directory_path);
                        editor.commit();
                        ivStaffImage.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether saving succeeded or threw, so the blocking dialog is always
                        // removed.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            }.execute();
        } else
            new NoInternetDialog().show(getActivity().getSupportFragmentManager(), "No Internet");
    }

    /**
     * Downloads even when a local copy exists; a file with the same name is overwritten.
     */
    public void refreshDetails() {
        loadImage();
    }
}
