/*
 * Drives the attendance section from a signed-in main screen. It covers marking and submitting a
 * date, a date that cannot be submitted, and the view for a teacher without a class. It also
 * covers marks kept on the device when offline or when the section is left unsubmitted. Each
 * toggle with a view id from 101 to 105 shows one letter, and marks joins the five. The assertions
 * show that one tap moves a toggle from P to A, from A to L, and from L to P. Dates count back
 * from this week's Monday, and stored marks are checked in the on-disk "attendance" preferences
 * file.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class AttendanceTest extends AppDriver {
    /**
     * with(DayOfWeek.MONDAY) stays within the ISO week, so on a Sunday it gives the Monday six
     * days earlier; minusDays(7) then gives the previous week's Monday.
     */
    static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);

    /** Opens the view's date picker, sets the date on it and presses its OK button. */
    static void pickDate(View opener, LocalDate date) {
        opener.performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months start at 0, so LocalDate's 1-based month is lowered by one.
        picker.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The marks the toggles of students 101 to 105 show. */
    static String marks(Activity screen) {
        StringBuilder sb = new StringBuilder();
        for (int id = 101; id <= 105; id++) sb.append(((TextView) screen.findViewById(id)).getText());
        return sb.toString();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle();
    }

    static void storedAttendanceMenu(MainActivity main) {
        // Delivers the save item through onMenuItemSelected with the options-panel feature id;
        // this either lists the stored dates or reports that there are none.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(main, R.id.save));
        idle();
    }

    @Test
    public void classTeacherMarksSubmitsAndReloadsADate() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Attendance");
        pickDate(main.findViewById(R.id.select_date), MONDAY.minusDays(7));
        // These are the marks loaded from the server before any change.
        assertEquals("PPAPL", marks(main));
        main.findViewById(101).performClick();
        main.findViewById(105).performClick();
        // One tap turns 101 from P to A, and one turns 105 from L to P.
        assertEquals("APAPP", marks(main));
        main.findViewById(R.id.submit_attendance).performClick();
        idle();
        assertEquals("Attendance has been successfully submitted", text(main, R.id.txtAttSubmitMsg));
        // After a successful submit, the same button offers a resubmit for this date.
        assertEquals("Resubmit Attendance", text(main, R.id.submit_attendance));
        // A full back press, key down and then key up, asks whether to exit; the negative button
        // keeps the app open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Do you want to exit?", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        pickDate(main.findViewById(R.id.select_date), MONDAY.minusDays(7));
        // Picking the date again reloads it, and the server now holds the submitted marks.
        assertEquals("APAPP", marks(main));

        pickDate(main.findViewById(R.id.select_date), MONDAY.minusDays(5));
        // This date is refused: the message shows and the table is hidden.
        assertEquals("You can not submit attendance.", text(main, R.id.txtAttSubmitMsg));
        assertEquals(View.GONE, main.findViewById(R.id.attendanceTable).getVisibility());
        main.findViewById(R.id.select_date).performClick();
        long max = ((DatePickerDialog) latestDialog()).getDatePicker().getMaxDate();
        // The picker's latest selectable day is today.
        assertEquals(LocalDate.now(), Instant.ofEpochMilli(max).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    @Test
    public void teacherWithoutAClassSeesTheRestriction() {
        MainActivity main = signIn("rahul", "Rahul@123");
        openSection(main, "Attendance");
        // A teacher with no class sees only the restriction panel, and the date chooser is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_access_restrict).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.select_date_layout).getVisibility());
    }

    @Test
    public void offlineAttendanceIsStoredReopenedAndSent() throws Exception {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Attendance");
        LocalDate day = MONDAY.minusDays(6);
        pickDate(main.findViewById(R.id.select_date), day);
        // With the P, A, L cycle, two taps leave 101 at L and one tap leaves 103 at A, which is
        // what LAAPP shows after reopening.
        main.findViewById(101).performClick();
        main.findViewById(101).performClick();
        main.findViewById(103).performClick();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline, so submit offers to
        // store the marks, and the positive button stores them.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.submit_attendance).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Attendance Stored", ShadowToast.getTextOfLatestToast());
        // The saved network is put back so later requests reach the server.
        shadowOf(cm).setActiveNetworkInfo(network);

        openSection(main, "Home");
        // Reopening the section lists the stored dates in a dialog, in "dd MMM yyyy" form;
        // choosing the first date and confirming loads its marks.
        openSection(main, "Attendance");
        ListView dates = latestDialog().findViewById(R.id.lv_stored_dates);
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd MMM yyyy")), dates.getItemAtPosition(0));
        dates.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("LAAPP", marks(main));
        main.findViewById(102).performClick();
        // 102 moves from A to L and 101 from L to P, giving PLAPP.
        main.findViewById(101).performClick();
        assertEquals("PLAPP", marks(main));
        main.findViewById(R.id.submit_attendance).performClick();
        idle();
        assertEquals("Attendance has been successfully submitted", text(main, R.id.txtAttSubmitMsg));

        storedAttendanceMenu(main);
        assertEquals("There are not any stored attendance available!!", ShadowToast.getTextOfLatestToast());
        // Submitting removed the date both from the menu's report and from the file on disk, which
        // holds it in LocalDate's ISO form.
        assertFalse(prefsOnDisk("attendance").contains(day.toString()));
        pickDate(main.findViewById(R.id.select_date), day);
        // The server now returns the marks sent from the restored copy.
        assertEquals("PLAPP", marks(main));
    }

    @Test
    public void leavingStoresTheMarksAndAStoredDatePickedAgainIsOfferedOrDropped() throws Exception {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Attendance");
        LocalDate day = MONDAY.minusDays(7);
        pickDate(main.findViewById(R.id.select_date), MONDAY.minusDays(6));
        // The previous Tuesday is submitted unchanged before the tested Monday is picked.
        main.findViewById(R.id.submit_attendance).performClick();
        idle();
        pickDate(main.findViewById(R.id.select_date), day);
        main.findViewById(101).performClick();
        // Leaving the section with an unsubmitted change stores that date's marks.
        openSection(main, "Home");
        openSection(main, "Attendance");
        // Confirming the dialog shown on return, without choosing a date, leaves the table
        // invisible.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.attendanceTable).getVisibility());
        storedAttendanceMenu(main);
        // Exactly one date is stored: the one left with a change.
        assertEquals(1, ((ListView) latestDialog().findViewById(R.id.lv_stored_dates)).getCount());
        press(DialogInterface.BUTTON_NEGATIVE);

        pickDate(main.findViewById(R.id.select_date), day);
        // Picking a stored date offers its stored marks, and confirming restores APAPL.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("APAPL", marks(main));
        pickDate(main.findViewById(R.id.select_date), day);
        // Declining shows the server's PPAPL and drops the stored copy, so the menu then reports
        // none.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("PPAPL", marks(main));
        storedAttendanceMenu(main);
        assertEquals("There are not any stored attendance available!!", ShadowToast.getTextOfLatestToast());
        openSection(main, "Home");
        // Leaving again writes that date to the file on disk, even though its marks now match the
        // server's.
        assertTrue(prefsOnDisk("attendance").contains(day.toString()));
    }
}
