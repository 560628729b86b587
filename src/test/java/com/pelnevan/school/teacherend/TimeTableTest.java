/*
 * Tests for the timetable. Each day page of the pager is read as row strings and compared with the
 * week the test expects. They check that the pager opens on today and that every day from Monday
 * to Sunday matches. A row added to the local database shows after the section is reopened, and a
 * refresh brings the server's week back.
 */
package com.pelnevan.school.teacherend;

import static com.pelnevan.school.teacherend.HomeTest.refresh;
import static com.pelnevan.school.teacherend.HomeTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TableLayout;

import com.pelnevan.school.teacherend.database.TimeTableDataSource;
import com.pelnevan.school.teacherend.main.MainActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeTableTest extends AppDriver {
    /**
     * Pager index order: 0 is Monday and 6 is Sunday.
     */
    static final String[] DAYS = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
    static final String MATHS = "1 08:00-08:40 5th-A Mathematics", SCIENCE = "3 09:20-10:00 5th-A Science";
    /**
     * One list per day from Monday: Mathematics every day but Sunday, Science on Monday, Wednesday
     * and Friday, and the holiday text on Sunday.
     */
    static final List<List<String>> WEEK = Arrays.asList(Arrays.asList(MATHS, SCIENCE), Arrays.asList(MATHS),
            Arrays.asList(MATHS, SCIENCE), Arrays.asList(MATHS), Arrays.asList(MATHS, SCIENCE), Arrays.asList(MATHS),
            Arrays.asList("No lectures on this day"));

    /** The rows of the day page the pager shows: "period time class subject", or the holiday text. */
    static List<String> page(ViewPager pager) {
        // Gets the fragment for the current index from the adapter and reads its view.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        List<String> rows = new ArrayList<>();
        if (page.findViewById(R.id.holiday_text).getVisibility() == View.VISIBLE) rows.add(text(page, R.id.holiday_text));
        TableLayout table = page.findViewById(R.id.table);
        // Child 0 is skipped; the lecture rows start at index 1.
        for (int i = 1; i < table.getChildCount(); i++) {
            View r = table.getChildAt(i);
            rows.add(text(r, R.id.period) + " " + text(r, R.id.timeslot) + " " + text(r, R.id.classname) + " " + text(r, R.id.subject));
        }
        return rows;
    }

    /** Taps back to Monday with the left arrow, then reads each day, Monday to Sunday, tapping the right arrow. */
    static List<List<String>> week(MainActivity main) {
        // Six left taps reach Monday from any index up to 6, Sunday; the test expects the day
        // label to read Monday afterwards.
        for (int i = 0; i < 6; i++) main.findViewById(R.id.tt_left_arrow).performClick();
        idle();
        List<List<String>> week = new ArrayList<>();
        for (String day : DAYS) {
            assertEquals(day, text(main.findViewById(R.id.container), R.id.etDay));
            week.add(page((ViewPager) main.findViewById(R.id.view_pager)));
            main.findViewById(R.id.tt_right_arrow).performClick();
            idle();
        }
        return week;
    }

    @Test
    public void timetableOpensOnTodayShowsEachDayFromTheKeptWeekAndRefreshFetchesItAgain() throws Exception {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Timetable");
        // DayOfWeek runs from 1 (Monday) to 7, so for example a Wednesday, value 3, is index 2.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        assertEquals(today, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(DAYS[today], text(main.findViewById(R.id.container), R.id.etDay));
        assertEquals(WEEK.get(today), page((ViewPager) main.findViewById(R.id.view_pager)));
        assertEquals(WEEK, week(main));

        TimeTableDataSource kept = new TimeTableDataSource(main);
        kept.open();
        // The assertion below expects this row on Monday as period 7.
        kept.createTimeTableEntry(9, "13:00-13:40", "5th-A", "Drawing", 0, 7);
        kept.close();
        // Leaving and reopening the section rebuilds the timetable from the database, so the added
        // row shows; the refresh then fetches the week again and the row is gone.
        openSection(main, "Home");
        openSection(main, "Timetable");
        assertEquals(Arrays.asList(MATHS, SCIENCE, "7 13:00-13:40 5th-A Drawing"), week(main).get(0));
        refresh(main);
        assertEquals(WEEK, week(main));
    }
}
