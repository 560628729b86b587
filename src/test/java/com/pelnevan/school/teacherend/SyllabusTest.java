/*
 * Tests for syllabus coverage. As the teacher, they change an entry's status through the row
 * dialog and check both the row and the server record. As the approver, they check status texts,
 * colours and rejection. They also cover the empty list after a refresh. Rows are read through
 * row(), which scrolls first.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.syllabus.ApproveSyllabusCoverageActivity;
import com.pelnevan.school.teacherend.syllabus.UpdateSyllabusCoverageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class SyllabusTest extends AppDriver {

    /** The list row at this position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        // The ListView recycles its child views, so the child index is counted from the first
        // visible row: position 2 with first visible 1 gives child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String day(int offset) {
        // Same pattern as the list's dates; offset -15 gives the date fifteen days ago, e.g.
        // 01-03-2024 for a run on 16-03-2024.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    UpdateSyllabusCoverageActivity openUpdate() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Syllabus");
        tapButton(main, "Update Syllabus Coverage");
        return next(UpdateSyllabusCoverageActivity.class);
    }

    /** Taps the row's button and chooses the status in the dialog that opens. */
    static Dialog chooseStatus(View row, int position) {
        // idle lets the dialog show before latestDialog reads it.
        row.findViewById(R.id.ib_update_status).performClick();
        idle();
        Dialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_status)).setSelection(position);
        idle();
        return dialog;
    }

    @Test
    public void updateCoverageStatus() {
        // An entry without dates shows none, and the other entries still load.
        server.edit("syllabus", "3", "fromdate", "");
        server.edit("syllabus", "3", "todate", "");
        ListView list = (ListView) openUpdate().findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        // Both dates empty give just the separator, "|".
        assertEquals("|", text(row(list, 2), R.id.tv_from_date) + "|" + text(row(list, 2), R.id.tv_to_date));
        View first = row(list, 0);
        assertEquals("Mathematics 5th|Fractions|5th-A Mathematics|Rahul Verma|approved|Mrs. Meera Iyer|pending|" + day(-30) + "|" + day(-15) + "|Complete",
                text(first, R.id.tv_syllabusname) + "|" + text(first, R.id.tv_chapter) + "|" + text(first, R.id.tv_std_sub_sch) + "|"
                        + text(first, R.id.tv_hod_name) + "|" + text(first, R.id.tv_hod_status) + "|" + text(first, R.id.tv_pricipal_name) + "|"
                        + text(first, R.id.tv_pricipal_status) + "|" + text(first, R.id.tv_from_date) + "|" + text(first, R.id.tv_to_date) + "|"
                        + text(first, R.id.tv_status));

        // Status position 3 is Cancelled, which needs a reason; the server stores it as status -1.
        Dialog dialog = chooseStatus(row(list, 1), 3);
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("Exams moved");
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("Cancelled", text(row(list, 1), R.id.tv_status));
        // The row's status on the list (position 1) is record "2" on the server.
        assertEquals("-1|Exams moved", server.get("syllabus", "2", "status") + "|" + server.get("syllabus", "2", "reason"));
    }

    @Test
    public void approveCoverage() {
        server.edit("syllabus", "3", "fromdate", "");
        server.edit("syllabus", "3", "todate", "");
        // Rahul signs in to see the approval screen; the rows are the same three entries.
        MainActivity main = signIn("rahul", "Rahul@123");
        openSection(main, "Syllabus");
        tapButton(main, "Syllabus Coverage Approval");
        ApproveSyllabusCoverageActivity a = next(ApproveSyllabusCoverageActivity.class);
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        // Row 0 is HOD-approved and principal-pending, so the test expects dark green and golden
        // text.
        TextView hod = (TextView) row(list, 0).findViewById(R.id.tv_hod_status);
        TextView principal = (TextView) row(list, 0).findViewById(R.id.tv_pricipal_status);
        assertEquals("Approved", hod.getText().toString());
        assertEquals(a.getResources().getColor(R.color.darkgreen), hod.getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.golden), principal.getCurrentTextColor());
        assertEquals(day(-15), text(row(list, 0), R.id.tv_to_date));
        assertEquals("Lab closed for repairs", text(row(list, 2), R.id.tv_reason));
        assertEquals("|", text(row(list, 2), R.id.tv_from_date) + "|" + text(row(list, 2), R.id.tv_to_date));

        // Rejecting updates the row in place, with text and colour changed to Rejected and light
        // red.
        row(list, 1).findViewById(R.id.btn_reject).performClick();
        idle();
        assertEquals("Syllabus coverage rejected", ShadowToast.getTextOfLatestToast());
        hod = (TextView) row(list, 1).findViewById(R.id.tv_hod_status);
        assertEquals("Rejected", hod.getText().toString());
        assertEquals(a.getResources().getColor(R.color.lightred), hod.getCurrentTextColor());
    }

    @Test
    public void statusDialogAndEmptyList() {
        UpdateSyllabusCoverageActivity a = openUpdate();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // No status chosen: nothing is sent; Complete hides the reason, In-Complete asks for it.
        Dialog dialog = chooseStatus(row(list, 1), 0);
        // Submitting with position 0 (no status) must leave the server value at "0".
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("0", server.get("syllabus", "2", "status"));
        dialog = chooseStatus(row(list, 1), 2);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_reason).getVisibility());
        ((Spinner) dialog.findViewById(R.id.sp_status)).setSelection(1);
        idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_reason).getVisibility());
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("Complete", text(row(list, 1), R.id.tv_status));

        // Giving every entry to staff 2 leaves none for Anita, so a refresh shows the no-data
        // text.
        for (String id : new String[]{"1", "2", "3"}) server.edit("syllabus", id, "staff", "2");
        // The options handler is called directly with the refresh menu item.
        a.onOptionsItemSelected(menuItem(a, R.id.refresh));
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_txt_no_data_available).getVisibility());
        assertFalse(list.isShown());
    }
}
