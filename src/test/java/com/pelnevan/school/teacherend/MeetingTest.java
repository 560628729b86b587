/*
 * Robolectric tests for meeting attendance. The teacher opens the meeting list from the Meeting
 * section, picks a meeting in the spinner and opens its roster, where every student starts present
 * and tapping a student's view flips the mark. Choices must survive leaving and returning,
 * submitting shows a success message, and reopening shows the submitted marks. An empty roster
 * submits nothing, and with no meetings only the no-meetings text is shown.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.meeting.MeetingAttendanceActivity;
import com.pelnevan.school.teacherend.meeting.MeetingListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MeetingTest extends AppDriver {

    MeetingListActivity meetings() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Meeting");
        tapButton(main, "Meeting Attendance");
        return next(MeetingListActivity.class);
    }

    @Test
    public void meetingAttendanceIsMarkedSubmittedAndReturned() {
        MeetingListActivity list = meetings();
        Spinner spinner = list.findViewById(R.id.meetingspinner);
        // The spinner holds two items, and position 1 selects the second.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        idle();
        tapButton(list, "Take Attendance");
        // The roster is built through an ActivityController so the test can pause, stop and
        // restart it.
        ActivityController<MeetingAttendanceActivity> screen =
                Robolectric.buildActivity(MeetingAttendanceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        MeetingAttendanceActivity roster = screen.get();
        assertEquals("Annual Day Planning", roster.getSupportActionBar().getTitle());
        // AttendanceTest.marks gives one letter per student, in order.
        assertEquals("PPPPP", AttendanceTest.marks(roster));
        // The views with ids 101 and 103 belong to those students; a click flips P to A, giving
        // APAPP.
        roster.findViewById(101).performClick();
        roster.findViewById(103).performClick();
        // Leaving the screen and coming back before submitting keeps the choices.
        screen.pause().stop().restart().start().resume();
        idle();
        assertEquals("APAPP", AttendanceTest.marks(roster));
        roster.findViewById(R.id.submit_meeting_attendance).performClick();
        idle();
        assertEquals("Meeting Attendance has been successfully submitted",
                ((TextView) roster.findViewById(R.id.txtMeetAttSubmitMsg)).getText().toString());

        // Reopening the roster loads the marks back, so the submitted APAPP must show again.
        tapButton(list, "Take Attendance");
        assertEquals("APAPP", AttendanceTest.marks(next(MeetingAttendanceActivity.class)));
    }

    @Test
    public void emptyRosterSubmitsNothing() {
        // All five students are moved to division 2, so none is left on this roster.
        for (int id = 101; id <= 105; id++) server.edit("student", String.valueOf(id), "div", "2");
        tapButton(meetings(), "Take Attendance");
        MeetingAttendanceActivity roster = next(MeetingAttendanceActivity.class);
        roster.findViewById(R.id.submit_meeting_attendance).performClick();
        idle();
        // The message stays hidden, since nothing was submitted.
        assertEquals(View.GONE, roster.findViewById(R.id.txtMeetAttSubmitMsg).getVisibility());
    }

    @Test
    public void noMeetingsShowsTheNoMeetingsText() throws Exception {
        // The multiline pattern removes every line that starts with "meeting" from the data before
        // the server starts again.
        restartServer(data -> data.replaceAll("(?m)^meeting.*\n", ""));
        MeetingListActivity list = meetings();
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtnoMeetings).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.sel_meeting_layout).getVisibility());
    }
}
