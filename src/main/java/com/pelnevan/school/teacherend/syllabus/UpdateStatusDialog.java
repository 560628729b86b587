/*
 * Shows a full-width dialog for setting one syllabus coverage entry's status, then posts the
 * choice to the server. openDialog stores the coverage id and a context in static fields before
 * showing a new instance, so the id sent is whichever was passed to the latest openDialog call.
 * Choosing an item in the spinner shows or hides the reason field. The submit button reads the
 * spinner, maps it to a status code and sends it with the stored credentials. It then closes the
 * dialog and, for a real choice, asks UpdateSyllabusCoverageActivity to reload its list.
 */
package com.pelnevan.school.teacherend.syllabus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatusDialog extends DialogFragment{

    View view;
    /**
     * Status code of the last submit, read by the click handler after submitData returns; 0 means
     * nothing is reloaded.
     */
    int status;
    ProgressDialog progressDialog;
    static Context context;
    static String coverageid;
    String CONFIG_FILE = "configurations";

    static UpdateStatusDialog openDialog(String Id, Context context, FragmentManager fragmentManager){
        UpdateStatusDialog.context = context;
        coverageid = Id;
        System.out.println("Coverage Id "+coverageid);
        UpdateStatusDialog dialog = new UpdateStatusDialog();
        dialog.show(fragmentManager,"DIALOG");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_update_syllabuscoverage,null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Starts from the current window attributes and sets the width to fill the parent, so the
        // dialog spans the screen while its height follows the content.
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        ((Spinner)view.findViewById(R.id.sp_status)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long l) {

                // Positions 2 and 3 (in-complete and cancelled) need a reason, so only they show
                // the reason field; every other position hides it.
                switch (position) {
                    case 0:
                        //No status selected
                        view.findViewById(R.id.ll_reason).setVisibility(View.GONE);
                        break;
                    case 1:
                        //Complete
                        view.findViewById(R.id.ll_reason).setVisibility(View.GONE);
                        break;
                    case 2:
                        //In-Complete
                        view.findViewById(R.id.ll_reason).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        //Cancelled
                        view.findViewById(R.id.ll_reason).setVisibility(View.VISIBLE);
                        break;
                    default:
                        view.findViewById(R.id.ll_reason).setVisibility(View.GONE);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submitData only starts the request, so the list reload below runs at once rather
                // than after the server reply. The cast requires the dialog to be hosted by
                // UpdateSyllabusCoverageActivity.
                submitData();
                dialog.dismiss();
                if(status!=0)
                    ((UpdateSyllabusCoverageActivity)getActivity()).loadDataFromNet();
            }
        });

        return dialog;
    }

    void submitData(){
        Spinner spinner = (Spinner)view.findViewById(R.id.sp_status);
        int position = spinner.getSelectedItemPosition();
        String reason = "";
        // Reset on every submit so the previous choice cannot carry over into this one.
        status  = 0;
        // Spinner position maps to the server's status code: 1 stays 1 (complete), 2 stays 2
        // (in-complete) and 3 becomes -1 (cancelled). The list screen maps these same codes back
        // to labels. Complete always sends an empty reason.
        switch (position) {
            case 0:
                //No status selected
                break;
            case 1:
                //Complete
                reason = "";
                status = 1;
                break;
            case 2:
                //In-Complete
                reason = ((EditText)view.findViewById(R.id.et_reason)).getText().toString();
                status = 2;
                break;
            case 3:
                //Cancelled
                reason = ((EditText)view.findViewById(R.id.et_reason)).getText().toString();
                status = -1;
                break;
            default:
                break;
        }
        // Position 0 sends nothing and leaves status at 0, so the click handler skips the reload.
        if(position!=0)
            submitDataOnServer(status,reason);
    }
    void submitDataOnServer(int status, String reason){

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(CONFIG_FILE,Context.MODE_PRIVATE);
        // Each setting defaults to an empty string when missing, so the request still goes out,
        // with empty values.
        String url = sharedPreferences.getString("url","");
        String username = sharedPreferences.getString("username","");
        String password = sharedPreferences.getString("password","");
        String staffid = sharedPreferences.getString("staffid","");

        //Create Map for request parameters
        HashMap<String,String> params = new HashMap<>();
        params.put("Username",username);
        params.put("Password",password);
        params.put("Staffid",staffid);
        params.put("SyllabusCoverageId",coverageid);
        params.put("Status",String.valueOf(status));
        params.put("Reason",reason);
        // The endpoint path from resources is appended to the stored base url.
        String urlString = url+getString(R.string.updateSyllabusCoverageurl);
        progressDialog = new ProgressDialog(getActivity());

        // The progress dialog is handed to NetworkCall and dismissed here whether or not the reply
        // parses and contains a msg key; the reply's content is not otherwise used.
        NetworkCall.networkCall(urlString, params, getActivity(), progressDialog, new Callback() {
            @Override
            public void getData(String json) throws JSONException {
                try{
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.getString("msg");
                    Log.d("DialogFragment","json is returning data");
                    progressDialog.dismiss();
                    Log.d("DialogFragment","json is returning data");
                }catch (Exception e){
                    progressDialog.dismiss();
                }
            }
        });
    }
}
