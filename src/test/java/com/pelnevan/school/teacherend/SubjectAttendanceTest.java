/*
 * Tests for subject attendance. They sign in, pick the subject, date and division on the main
 * screen, then open the record screen. There they tap marks, submit, and check both the server's
 * copy and a reload of it. A second test covers a missing date and a holiday date.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.subjectattendance.SubjectAttendanceRecordActivity;
import com.pelnevan.school.teacherend.utility.NetworkCall;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

public class SubjectAttendanceTest extends AppDriver {

    /** Signs in, opens the section and chooses the subject; the levels with one choice pick themselves. */
    MainActivity chooseSubject(String subject) {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Subject Attendance");
        Spinner subjects = main.findViewById(R.id.sp_subject);
        // Selects by label; if no item matches, the selection is left as it was.
        for (int i = 0; i < subjects.getCount(); i++) {
            if (subjects.getItemAtPosition(i).equals(subject)) subjects.setSelection(i);
        }
        // idle lets the dependent spinners fill after the subject changes.
        idle();
        return main;
    }

    @Test
    public void subjectAttendanceIsMarkedSubmittedAndReturned() {
        MainActivity main = chooseSubject("Mathematics");
        assertEquals("A", ((Spinner) main.findViewById(R.id.sp_division)).getSelectedItem());
        // One week before AttendanceTest.MONDAY, a working day, so the list opens with every
        // student marked P.
        AttendanceTest.pickDate(main.findViewById(R.id.tv_setdate), AttendanceTest.MONDAY.minusDays(7));
        main.findViewById(R.id.btGetStudentList).performClick();
        SubjectAttendanceRecordActivity record = next(SubjectAttendanceRecordActivity.class);
        assertEquals("PPPPP", AttendanceTest.marks(record));
        // Each tap moves a mark one step; the reload at the end shows how they add up: 101 tapped
        // once gives A, 102 tapped twice gives L, so "PPPPP" becomes "ALPPP".
        record.findViewById(101).performClick();
        record.findViewById(102).performClick();
        record.findViewById(102).performClick();
        record.findViewById(R.id.bt_submitAttendance).performClick();
        idle();
        assertEquals("Attendance is Successfully Submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());

        // Read back as the screen loads it, the stand-in holds P, not N, for student 103, left as shown.
        HashMap<String, String> load = new HashMap<>((HashMap<String, String>) record.getIntent().getSerializableExtra("parameterMap"));
        // The copy keeps the intent's map unchanged. Dropping the two submit-only keys leaves the
        // parameters of a load request.
        load.keySet().removeAll(Arrays.asList("Studentid", "Attendance"));
        StringBuilder held = new StringBuilder();
        NetworkCall.networkCall("http://127.0.0.1:" + server.port() + main.getString(R.string.url_subject_attendance), load, main,
                new ProgressDialog(main), result -> held.append(new JSONObject(result).getJSONArray("attendance").getJSONObject(2).getString("attendance")));
        idle();
        assertEquals("P", held.toString());

        // Reopening fetches again from the server, so the marks show what was actually stored.
        main.findViewById(R.id.btGetStudentList).performClick();
        assertEquals("ALPPP", AttendanceTest.marks(next(SubjectAttendanceRecordActivity.class)));
    }

    @Test
    public void subjectAttendanceNeedsADateAndRefusesAHoliday() {
        MainActivity main = chooseSubject("Science");
        // No date has been picked yet, so a toast stops the record screen from opening.
        main.findViewById(R.id.btGetStudentList).performClick();
        assertEquals("You have to select date.", ShadowToast.getTextOfLatestToast());

        // Five days before AttendanceTest.MONDAY, a date the server is expected to hold as a
        // holiday.
        AttendanceTest.pickDate(main.findViewById(R.id.tv_setdate), AttendanceTest.MONDAY.minusDays(5));
        main.findViewById(R.id.btGetStudentList).performClick();
        SubjectAttendanceRecordActivity record = next(SubjectAttendanceRecordActivity.class);
        assertEquals("You can not submit attendance because today is a holiday.",
                ((TextView) record.findViewById(R.id.tv_studentlistmessage)).getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.iv_stuattendanceholiday).getVisibility());
        assertEquals(View.INVISIBLE, record.findViewById(R.id.bt_submitAttendance).getVisibility());
    }
}
