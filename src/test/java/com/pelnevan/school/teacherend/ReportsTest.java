/*
 * Checks the attendance report path: the month list built from the academic start date, the
 * per-student totals for a month, and the calendar that colours each day. submitAttendance marks
 * attendance for a date through the main screen, and coloured walks a view tree looking for a day
 * cell with a given background colour. The first test removes the start date and expects no months
 * and no report.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.reports.AttendanceCalendar;
import com.pelnevan.school.teacherend.reports.AttendanceReportActivity;
import com.pelnevan.school.teacherend.reports.ClassAttendanceReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Locale;

public class ReportsTest extends AppDriver {

    /**
     * Picks the date with the attendance test's picker, taps each given view id in order, then
     * submits and idles so the upload finishes before returning.
     */
    static void submitAttendance(MainActivity main, LocalDate date, int... taps) {
        AttendanceTest.pickDate(main.findViewById(R.id.select_date), date);
        for (int id : taps) main.findViewById(id).performClick();
        main.findViewById(R.id.submit_attendance).performClick();
        idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the calendar shows a cell with this day number in this colour. */
    static boolean coloured(View view, LocalDate day, int colour) {
        // Searches depth first and returns on the first match, so one matching cell anywhere in
        // the tree is enough.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (coloured(((ViewGroup) view).getChildAt(i), day, colour)) return true;
            }
            return false;
        }
        Drawable bg = view.getBackground();
        // A leaf matches only if it is a TextView whose text is exactly the day of the month, such
        // as "7", and whose background is a ColorDrawable of that exact colour; any other drawable
        // never matches.
        return view instanceof TextView && ((TextView) view).getText().toString().equals(String.valueOf(day.getDayOfMonth()))
                && bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == colour;
    }

    @Test
    public void noAcademicStartDateListsNoMonthsAndOpensNoReport() {
        MainActivity main = signIn("anita", "Anita@123");
        // Removing the stored start date before opening the reports leaves the month spinner
        // empty.
        app.getSharedPreferences("configurations", 0).edit().remove("aca_startdate").commit();
        openSection(main, "Reports");
        tapButton(main, "Attendance Report");
        AttendanceReportActivity months = next(AttendanceReportActivity.class);
        assertEquals(0, ((Spinner) months.findViewById(R.id.monthspinner)).getCount());
        tapButton(months, "Get Attendance Report");
        assertEquals("The academic year start date is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void monthReportCountsSubmittedAttendanceAndCalendarColoursTheDays() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Attendance");
        // This is the Monday one week before the attendance test's Monday.
        LocalDate day = AttendanceTest.MONDAY.minusDays(7);
        LocalDate earlier = YearMonth.from(day).minusMonths(1).atDay(1);
        // earlier is the first day of the previous month, moved one day on if it falls on a
        // Sunday, so it is never a Sunday.
        if (earlier.getDayOfWeek() == DayOfWeek.SUNDAY) earlier = earlier.plusDays(1);
        submitAttendance(main, day, 105, 105);
        submitAttendance(main, earlier, 105, 105);

        openSection(main, "Reports");
        tapButton(main, "Attendance Report");
        AttendanceReportActivity months = next(AttendanceReportActivity.class);
        Spinner spinner = months.findViewById(R.id.monthspinner);
        LocalDate start = LocalDate.parse(app.getSharedPreferences("configurations", 0).getString("aca_startdate", ""));
        assertEquals(12, spinner.getCount());
        assertEquals(start.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "-" + start.getYear(), spinner.getItemAtPosition(0));
        // Maps the day's month to its spinner index counted from the start month, wrapping past
        // December; for example, a start in September (9) and a day in March (3) give (3 - 9 + 12)
        // % 12 = 6.
        spinner.setSelection((day.getMonthValue() - start.getMonthValue() + 12) % 12);
        idle();
        tapButton(months, "Get Attendance Report");
        ClassAttendanceReportActivity report = next(ClassAttendanceReportActivity.class);
        View row = report.findViewById(105);
        assertEquals("Rohan Das", text(row, R.id.attendance_stuname));
        // The present count is 1 only when the day after day lies in the same month. If day is the
        // last day of its month, the count is 0 and no green cell is expected for the next day.
        int tuesday = day.plusDays(1).getMonth() == day.getMonth() ? 1 : 0;
        assertEquals(tuesday + " 1 0", text(row, R.id.attendance_stupresent) + " " + text(row, R.id.attendance_stuabsent)
                + " " + text(row, R.id.attendance_stuleave));

        row.performClick();
        AttendanceCalendar calendar = next(AttendanceCalendar.class);
        assertEquals("Rohan Das", calendar.getSupportActionBar().getTitle().toString());
        View cal = calendar.findViewById(R.id.attendanceCalendar);
        // The marked day is red and, if it is in the same month, the next day is green. The left
        // arrow then steps the calendar back one month, where earlier is expected in yellow.
        assertTrue(coloured(cal, day, app.getResources().getColor(R.color.red)));
        assertEquals(tuesday == 1, coloured(cal, day.plusDays(1), app.getResources().getColor(R.color.green)));
        calendar.findViewById(R.id.calendar_left_arrow).performClick();
        idle();
        assertTrue(coloured(cal, earlier, app.getResources().getColor(R.color.yellow)));
    }
}
