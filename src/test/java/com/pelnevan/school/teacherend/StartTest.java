/*
 * Tests for the app's first screen. Each test launches the splash activity through AppDriver, then
 * drives the server-address dialog or the network state. It then checks the dialogs shown, the
 * "configurations" shared preferences and which activity, if any, was started next.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelnevan.school.teacherend.main.ConfigUrlCheckActivity;
import com.pelnevan.school.teacherend.main.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppDriver {

    @Test
    public void splashShowsTheServerDialogWhenNoAddressIsStored() {
        // Nothing is stored under "configurations" yet, so the splash must ask for an address with
        // an empty field.
        launch();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void sentAddressIsStoredWithTheFlagsAndLaterStartsGoStraightToSignIn() {
        // Each getBoolean default below is the opposite of the expected value, so a key that was
        // never stored fails the check: exam is read with default true and must be false; meeting
        // is read with default false and must be true.
        server.setFlag("exam", false);
        launch();
        sendAddress(address());
        SharedPreferences sh = app.getSharedPreferences("configurations", 0);
        assertEquals("http://" + address(), sh.getString("url", null));
        assertFalse(sh.getBoolean("exam", true));
        assertTrue(sh.getBoolean("meeting", false));
        next(LoginActivity.class);

        // A second launch with the url now stored must skip the dialog and go straight to sign-in.
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void wrongAddressShowsTheDialogAgainWithNothingBlockingIt() {
        launch();
        // The test expects nothing to answer on this address, so the check fails.
        sendAddress("127.0.0.1:1");
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enter Valid URL", String.valueOf(((EditText) dialog.findViewById(R.id.url)).getError()));
        // A progress dialog left showing after the failed check would cover the reopened address
        // dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) assertFalse(d.isShowing());
        }
        // Null means no activity was started, so the app stays on the splash.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStoredAddressWhoseServerGivesNoConfigurationShowsTheDialogAgain() {
        // The stored url points at a path where the server gives no configuration, so the startup
        // check must fail.
        app.getSharedPreferences("configurations", 0).edit().putString("url", "http://" + address() + "/old").commit();
        launch();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("Enter Valid URL", String.valueOf(((EditText) dialog.findViewById(R.id.url)).getError()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutConnectionTheSplashOffersRetry() {
        // The active network is kept so it can be restored before the retry.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        ConfigUrlCheckActivity splash = launch();
        assertEquals("No Internet Connection", shadowOf((android.app.AlertDialog) latestDialog()).getTitle());
        View retry = splash.findViewById(R.id.retrybutton);
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        // idle lets the retried check finish before the dialog is read.
        idle();
        assertTrue(((AlertDialog) latestDialog()).findViewById(R.id.url).isShown());
    }
}
