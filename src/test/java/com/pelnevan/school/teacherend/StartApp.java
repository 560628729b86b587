package com.pelnevan.school.teacherend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import schoolserver.SchoolServer;

/**
 * The start (README): runs the app under Robolectric from its launcher activity with the school server
 * stand-in on 127.0.0.1 (port: -Dschool.port, default 8080), lets the splash pass and prints what the
 * screen shows. With -Daddress=host:port it then types that address into the server dialog, sends it and
 * prints the screen that opens.
 */
public class StartApp extends AppDriver {

    @Test
    public void start() throws Exception {
        server.stop();
        server = SchoolServer.start(Integer.getInteger("school.port", 8080));
        System.out.println("School server stand-in on 127.0.0.1:" + server.port());
        Activity splash = launch();
        print(splash);
        String address = System.getProperty("address");
        if (address != null) {
            System.out.println("> typing " + address + " and tapping Send");
            sendAddress(address);
            Intent intent = shadowOf(app).getNextStartedActivity();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            print(opened);
        }
    }

    /** Prints the texts of the dialog on top, or of the activity's screen. */
    private static void print(Activity activity) {
        Dialog dialog = latestDialog();
        boolean onDialog = dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity;
        System.out.println("=== " + (onDialog ? "dialog over " : "") + activity.getClass().getSimpleName()
                + ": " + activity.getTitle());
        print(onDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("[" + field.getText() + "] (" + field.getHint() + ")"
                    + (field.getError() != null ? " error: " + field.getError() : ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
