/*
 * Reports whether the device has a connected active network, using the active NetworkInfo from
 * ConnectivityManager.
 */
package com.pelnevan.school.teacherend.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionCheck {

    public static boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline, and so does a network that is present but not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
