/*
 * Builds a plain alert that tells the user there is no internet connection, with an OK button that
 * only closes it.
 */
package com.pelnevan.school.teacherend.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NoInternetDialog extends DialogFragment {

    public NoInternetDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Internet Connection");
        builder.setMessage("Please check your internet connection and try again.");
        builder.setPositiveButton("OK", null);
        return builder.create();
    }
}
