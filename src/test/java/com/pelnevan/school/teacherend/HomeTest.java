/*
 * Robolectric tests for the Home and My Profile sections after signing in. Home shows the staff
 * name, a photo kept in the app's files directory and a table of proxy lectures. My Profile fills
 * a main pane and a personal details pane, keeping what it fetched in shared preferences. refresh
 * triggers the options-menu refresh item and waits, so each test can check what reloading brings
 * back.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;

import org.junit.Test;

import java.io.File;

public class HomeTest extends AppDriver {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void refresh(MainActivity main) {
        main.onOptionsItemSelected(menuItem(main, R.id.refresh));
        idle();
    }

    @Test
    public void homeShowsNamePhotoAndEachProxyOnceAndRefreshFetchesThePhotoAgain() {
        MainActivity main = signIn("anita", "Anita@123");
        View home = main.findViewById(R.id.container);
        assertEquals("Anita Sharma", text(home, R.id.staffname));
        File photo = new File(app.getFilesDir(), "staff1.png");
        assertTrue(photo.exists());
        // A width of 16 shows the image on screen is the decoded picture from the server.
        assertEquals(16, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.staffimage)).getDrawable()).getBitmap().getWidth());
        TableLayout proxies = home.findViewById(R.id.tb_proxy);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_proxy).getVisibility());
        assertEquals(1, proxies.getChildCount());
        View row = proxies.getChildAt(0);
        // The time range and the subject share one cell, separated by a newline.
        assertEquals("08:40-09:20\nEnglish", text(row, R.id.tv_time));
        assertEquals("5th-A", text(row, R.id.tv_std_div));
        assertEquals("Rahul Verma", text(row, R.id.tv_teacher_name));

        // Deleting the file and refreshing must fetch the photo again. The row count stays 1, so
        // refreshing doesn't add a second copy of the proxy row.
        assertTrue(photo.delete());
        refresh(main);
        assertTrue(photo.exists());
        assertEquals(1, proxies.getChildCount());
    }

    @Test
    public void myProfileFillsBothPanesFromTheServerAndRefreshReplacesTheKeptCopy() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "My Profile");
        View profile = main.findViewById(R.id.container);
        assertEquals("Anita R Sharma", text(profile, R.id.name));
        assertEquals("Senior Teacher", text(profile, R.id.tv_designation));
        assertEquals("14-03-1986", text(profile, R.id.dob));
        assertEquals(16, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.staffimage)).getDrawable()).getBitmap().getWidth());
        profile.findViewById(R.id.personalDetailsButton).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.personalDetailsLayout).getVisibility());
        assertEquals("B+", text(profile, R.id.blood_group));
        assertEquals("Married", text(profile, R.id.mstatus));
        // Each child's name is followed by a newline, including the last.
        assertEquals("Ishaan\nTara\n", text(profile, R.id.tv_child_name));

        // A kept copy is written under "profileDetails"/"details".
        app.getSharedPreferences("profileDetails", 0).edit()
                .putString("details", "{\"firstname\":\"Old\",\"middlename\":\"\",\"lastname\":\"Copy\"}").commit();
        openSection(main, "Home");
        openSection(main, "My Profile");
        profile = main.findViewById(R.id.container);
        // Reopening the section shows the kept copy instead of fetching; the empty middle name
        // leaves two spaces between "Old" and "Copy".
        assertEquals("Old  Copy", text(profile, R.id.name));
        refresh(main);
        // Refresh fetches again and replaces the kept copy, filling the second pane as well.
        assertEquals("Anita R Sharma", text(profile, R.id.name));
        assertEquals("B+", text(profile, R.id.blood_group));
    }
}
