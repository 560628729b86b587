/*
 * Robolectric tests for the main screen after sign-in. The navigation drawer lists the sections,
 * and choosing one shows its fragment and sets the action bar title. The refresh menu item reloads
 * the section on screen, back asks before exiting, and logout opens the login screen and removes
 * the stored credentials. frames advances the clock and draws the window so the drawer animation
 * can finish between steps.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.pelnevan.school.teacherend.main.LoginActivity;
import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.main.NavItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends AppDriver {

    /** Lets the system draw a few frames, so the drawer slides open or shut. */
    static void frames(Activity activity) {
        // Each step advances the clock 100 ms and draws the decor view into a bitmap of its size,
        // so the animation moves on. The decor must already be laid out, as createBitmap throws on
        // a zero width or height.
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 5; i++) {
            idleFor(100);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    @Test
    public void drawerListsTheEnabledSectionsAndChoosingOneShowsItWithItsTitle() {
        // The expected drawer list is the one with the logsheet flag turned off.
        server.setFlag("logsheet", false);
        MainActivity main = signIn("anita", "Anita@123");
        ListView list = main.findViewById(R.id.navigation_drawer);
        List<String> titles = new ArrayList<>();
        // Every drawer item is a NavItem, and the titles are collected in the order shown.
        for (int i = 0; i < list.getCount(); i++) titles.add(((NavItem) list.getItemAtPosition(i)).getTitle());
        assertEquals(Arrays.asList("Home", "My Profile", "Timetable", "GR Register", "Attendance", "Subject Attendance",
                "Reports", "Observation", "Achievement", "Notice Board", "Leave", "Meeting", "Homework", "Daily Report",
                "Student Notification", "Staff Notification", "Syllabus", "Exam"), titles);

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(main);
        openSection(main, "Timetable");
        frames(main);
        // The chosen section is the fragment tagged TIMETABLE, and it must be visible once the
        // drawer has closed.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TIMETABLE").isVisible());
        assertEquals("Timetable", main.getSupportActionBar().getTitle());
    }

    @Test
    public void refreshReloadsTheSectionShown() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "My Profile");
        SharedPreferences profile = app.getSharedPreferences("profileDetails", 0);
        assertNotNull(profile.getString("details", null));
        // Clearing the kept profile means only a new fetch can bring "Anita" back into it.
        profile.edit().clear().commit();
        idleFor(100);
        main.onOptionsItemSelected(menuItem(main, R.id.refresh));
        idle();
        assertTrue(profile.getString("details", null).contains("Anita"));
    }

    @Test
    public void backAsksBeforeExitingAndLogoutForgetsTheCredentials() {
        MainActivity main = signIn("anita", "Anita@123");
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(ask).getMessage());
        // The negative answer keeps the activity open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        idleFor(100);
        main.onOptionsItemSelected(menuItem(main, R.id.logout));
        // Logout finishes the main screen at once and starts the login screen. It also leaves no
        // username or password in "configurations".
        assertTrue(main.isFinishing());
        next(LoginActivity.class);
        SharedPreferences sh = app.getSharedPreferences("configurations", 0);
        assertNull(sh.getString("username", null));
        assertNull(sh.getString("password", null));
    }
}
