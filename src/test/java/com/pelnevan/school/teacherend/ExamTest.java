/*
 * Robolectric tests for the exam marks screens: a search screen narrows the choice through a chain
 * of spinners, and "Get Student List" opens a marks sheet with one row per student. openSearch
 * signs in and opens one of the two search screens. choose and shown work the spinners, sheet
 * opens the marks sheet, and marks finds a student's field on it. The tests cover the check
 * against the maximum mark, the saved-count toasts, and blank fields being skipped. They also
 * cover marks kept on the device when there is no connection, and choices being reset once the
 * division or standard changes.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevan.school.teacherend.exam.ExamMarksDetailActivity;
import com.pelnevan.school.teacherend.exam.ExamParameterSearchActivity;
import com.pelnevan.school.teacherend.exam.ExamSearchActivity;
import com.pelnevan.school.teacherend.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ExamTest extends AppDriver {

    /** Signs in as the class teacher, chooses Exam in the drawer and taps the menu button with exactly this text. */
    <T extends Activity> T openSearch(String button, Class<T> type) {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Exam");
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given words, ignoring
        // case, so "Exam Result" also finds the "Exam Result Parameter" button.
        main.getWindow().getDecorView().findViewsWithText(views, button, View.FIND_VIEWS_WITH_TEXT);
        // The exact equals check keeps only the one button meant, so "Exam Result" never clicks
        // the parameter button too. Every view found is cast to Button.
        for (View v : views) if (((Button) v).getText().toString().equals(button)) v.performClick();
        idle();
        return next(type);
    }

    /**
     * Selects the spinner item equal to text. If no item matches, the current selection stays; if
     * several match, the loop has no break, so the last one is selected.
     */
    static void choose(Activity a, int spinnerId, String text) {
        Spinner spinner = (Spinner) a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(text)) spinner.setSelection(i);
        idle();
    }

    /**
     * The spinner must have a selected item, since toString is called on it directly.
     */
    static String shown(Activity a, int spinnerId) {
        return ((Spinner) a.findViewById(spinnerId)).getSelectedItem().toString();
    }

    /** Taps "Get Student List" on the search screen: the marks sheet that opens. */
    ExamMarksDetailActivity sheet(Activity search) {
        // performClick runs the listener even on a hidden view, so the button is first asserted to
        // be shown. That proves the search choices are complete enough for the screen to offer it.
        assertTrue(search.findViewById(R.id.btn_get_student_list).isShown());
        search.findViewById(R.id.btn_get_student_list).performClick();
        return next(ExamMarksDetailActivity.class);
    }

    ExamSearchActivity unitTestMaths() {
        ExamSearchActivity search = openSearch("Exam Result", ExamSearchActivity.class);
        choose(search, R.id.sp_examname, "Unit Test 1");
        choose(search, R.id.sp_subject, "Mathematics");
        return search;
    }

    static EditText marks(Activity sheet, int studentId) {
        // Each row's id is the student id plus 1000000, so student 104 has row 1000104. The marks
        // field is looked up inside that row because every row reuses R.id.et_stud_marks.
        return (EditText) sheet.findViewById(studentId + 1000000).findViewById(R.id.et_stud_marks);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void submit(Activity sheet) {
        sheet.findViewById(R.id.btn_submit_marks).performClick();
        idle();
    }

    @Test
    public void examResultSheet() {
        ExamSearchActivity search = unitTestMaths();
        // Only exam and subject were chosen, so the upper spinners must already hold the teacher's
        // own class when the screen opens.
        assertEquals("2026-27|Green Valley School|English|General|5th|A", shown(search, R.id.sp_academicyear) + "|" + shown(search, R.id.sp_school)
                + "|" + shown(search, R.id.sp_medium) + "|" + shown(search, R.id.sp_stream) + "|" + shown(search, R.id.sp_standard) + "|" + shown(search, R.id.sp_division));
        ExamMarksDetailActivity sheet = sheet(search);
        assertEquals("5th - A", sheet.getSupportActionBar().getTitle());
        assertEquals("Unit Test 1|Mathematics|25.0", text(sheet, R.id.tv_exam) + "|" + text(sheet, R.id.tv_subject) + "|" + text(sheet, R.id.tv_max_marks));
        // The row for student 101 is view 1000101. Its stored mark is 18, while student 104 starts
        // blank.
        View row = sheet.findViewById(101 + 1000000);
        assertEquals("1|Aarav Patel|18|", SyllabusTest.text(row, R.id.tv_stud_rollno) + "|" + SyllabusTest.text(row, R.id.tv_stud_name)
                + "|" + marks(sheet, 101).getText() + "|" + marks(sheet, 104).getText());

        // The check against the maximum runs when focus leaves the field, not on setText. Focus
        // therefore moves from 104 to 105 before the toast and the red background are expected.
        marks(sheet, 104).requestFocus();
        marks(sheet, 104).setText("30");
        marks(sheet, 105).requestFocus();
        assertEquals("Student marks can not be greater than max marks :25.0", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.background_edittext_red, shadowOf(marks(sheet, 104).getBackground()).getCreatedFromResId());
        marks(sheet, 104).setText("20");
        marks(sheet, 105).setText("24");
        // All five students now have a mark: 101 has 18, 102 and 103 keep their stored values, 104
        // has 20 and 105 has 24.
        submit(sheet);
        assertEquals("Marks saved for 5 students", ShadowToast.getTextOfLatestToast());
        // A fresh sheet loads from the server, so the new values prove the submit was stored.
        sheet = sheet(search);
        assertEquals("20|24", marks(sheet, 104).getText() + "|" + marks(sheet, 105).getText());

        choose(search, R.id.sp_examname, "Term 1");
        choose(search, R.id.sp_subject, "Mathematics");
        // The Term 1 sheet comes with 101's mark already set. That field can't take focus and the
        // submit button is gone, so the marks can't be changed here.
        sheet = sheet(search);
        assertEquals("65", marks(sheet, 101).getText().toString());
        assertFalse(marks(sheet, 101).isFocusable());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_submit_marks).getVisibility());
    }

    @Test
    public void sheetLeftAndReturnedToKeepsItsRowsAndAllBlankSubmitSendsNothing() {
        ExamSearchActivity search = unitTestMaths();
        // The started sheet is built through an ActivityController rather than next(), so the test
        // can drive its lifecycle; setup() takes it through create, start and resume.
        search.findViewById(R.id.btn_get_student_list).performClick();
        ActivityController<ExamMarksDetailActivity> controller =
                Robolectric.buildActivity(ExamMarksDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        // The user leaves the sheet and comes back to it.
        controller.pause().stop();
        controller.restart().resume();
        ExamMarksDetailActivity sheet = controller.get();
        marks(sheet, 104).setText("20");
        submit(sheet);
        // Four students are counted: 101, 102 and 103 from the rows loaded before the restart,
        // plus 104. This shows the rows survived leaving and returning.
        assertEquals("Marks saved for 4 students", ShadowToast.getTextOfLatestToast());

        // With every field blank there is nothing to send, and nothing new is said.
        for (int id = 101; id <= 105; id++) marks(sheet, id).setText("");
        // The latest toast is still the earlier one, so the all-blank submit showed no new toast.
        submit(sheet);
        assertEquals("Marks saved for 4 students", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the stand-in again with a second division of the 5th, a 6th with two divisions and a second exam with a parameter. */
    void moreClasses() throws Exception {
        // Appends records as lines of the form kind|id=..|field=..: division B of the 5th, a 6th
        // with divisions A and B, and a Term 2 exam with a Written parameter out of 60.
        restartServer(data -> data + "division|id=2|std=5|name=B\n"
                + "standard|id=6|stream=1|name=6th\ndivision|id=3|std=6|name=A\ndivision|id=4|std=6|name=B\n"
                + "exam|id=23|year=1|std=5|name=Term 2|max=80\nexamparam|id=33|exam=23|name=Written|max=60\n");
    }

    /** After a full choice, division B hides the choices under the exam (given) and the button; the 6th then hides the exams too. */
    static void otherDivisionThenStandard(Activity search, int... belowDivision) {
        assertTrue(search.findViewById(R.id.btn_get_student_list).isShown());
        choose(search, R.id.sp_division, "B");
        // Changing the division sets the exam spinner back to its prompt.
        assertEquals("Select Exam", shown(search, R.id.sp_examname));
        // The varargs let each search screen pass the choices it has below the exam.
        for (int id : belowDivision) assertFalse(search.findViewById(id).isShown());
        assertFalse(search.findViewById(R.id.btn_get_student_list).isShown());
        choose(search, R.id.sp_standard, "6th");
        // A new standard sets the division back to its prompt, and the exam spinner is hidden as
        // well.
        assertEquals("Select Division", shown(search, R.id.sp_division));
        assertFalse(search.findViewById(R.id.sp_examname).isShown());
    }

    @Test
    public void anotherDivisionOrStandardHidesTheExamChoicesBelowIt() throws Exception {
        moreClasses();
        ExamSearchActivity search = openSearch("Exam Result", ExamSearchActivity.class);
        choose(search, R.id.sp_standard, "5th");
        choose(search, R.id.sp_division, "A");
        choose(search, R.id.sp_examname, "Unit Test 1");
        choose(search, R.id.sp_subject, "Mathematics");
        // Only the subject is passed, because this search screen has no parameter spinner.
        otherDivisionThenStandard(search, R.id.sp_subject);
    }

    @Test
    public void storedMarksWithoutConnection() {
        ExamSearchActivity search = unitTestMaths();
        ExamMarksDetailActivity sheet = sheet(search);
        marks(sheet, 104).setText("21");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The live network info is kept so it can be put back later; a null active network is what
        // makes the app see no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(sheet);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Exam marks saved..", ShadowToast.getTextOfLatestToast());

        // Opened again without a connection the sheet has no rows; leaving it with "Yes" keeps the stored copy.
        ExamMarksDetailActivity empty = sheet(search);
        // Leaving the sheet asks first; the positive answer lets the activity finish.
        empty.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(empty.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        sheet = sheet(search);
        // With the connection back, the sheet first shows server data, where 104 is blank, and
        // offers the stored marks in a dialog.
        assertEquals("", marks(sheet, 104).getText().toString());
        assertTrue(shadowOf((AlertDialog) latestDialog()).getMessage().toString().contains("load stored marks"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer fills 104 with the stored 21, while 101 keeps its 18.
        assertEquals("18|21", marks(sheet, 101).getText() + "|" + marks(sheet, 104).getText());
    }

    @Test
    public void overMaxBlocksSubmitBlanksAreSkippedAndDiscardedCopiesAreNotOffered() throws Exception {
        ExamSearchActivity search = unitTestMaths();
        ExamMarksDetailActivity sheet = sheet(search);
        marks(sheet, 102).setText("");
        marks(sheet, 103).setText("10");
        marks(sheet, 104).setText("26");
        submit(sheet);
        // A mark of 26 is over the maximum of 25, so the whole submit is blocked and the field
        // turns red.
        assertEquals(R.drawable.background_edittext_red, shadowOf(marks(sheet, 104).getBackground()).getCreatedFromResId());
        // A fresh sheet still shows 103's stored 15 rather than 10, proving nothing was sent.
        assertEquals("15", marks(sheet(search), 103).getText().toString());
        marks(sheet, 104).setText("");
        submit(sheet);
        // Only 101 (18) and 103 (10) are counted; the blank fields of 102, 104 and 105 are
        // skipped.
        assertEquals("Marks saved for 2 students", ShadowToast.getTextOfLatestToast());
        sheet = sheet(search);
        // 102 still shows 22, so a blank field leaves the stored mark unchanged rather than
        // clearing it.
        assertEquals("18|22|10|", marks(sheet, 101).getText() + "|" + marks(sheet, 102).getText() + "|" + marks(sheet, 103).getText()
                + "|" + marks(sheet, 104).getText());

        // Leaving unsubmitted and saving keeps a copy; "No" on the next offer forgets it.
        marks(sheet, 105).setText("12");
        sheet.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        sheet(search);
        // Opening the sheet while a copy is kept offers that copy in a dialog.
        assertTrue(latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        sheet = sheet(search);
        // After the negative answer, the next opening offers nothing and 105 comes up blank.
        assertFalse(latestDialog().isShowing());
        assertEquals("", marks(sheet, 105).getText().toString());
        // Shared preferences are written to disk as XML with one string element per stored string,
        // so no such element means the copy was removed.
        assertFalse(prefsOnDisk("examMarks").contains("<string>"));

        // A copy saved again after that is kept on disk too, where the app looks after a restart.
        marks(sheet, 105).setText("12");
        sheet.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefsOnDisk("examMarks").contains("<string>"));
    }

    @Test
    public void examResultByParameter() {
        ExamParameterSearchActivity search = openSearch("Exam Result Parameter", ExamParameterSearchActivity.class);
        // The parameter search comes up with Term 1 already chosen as the exam.
        assertEquals("Term 1", shown(search, R.id.sp_examname));
        choose(search, R.id.sp_subject, "Mathematics");
        choose(search, R.id.sp_examparameter, "Written");
        ExamMarksDetailActivity sheet = sheet(search);
        assertEquals("Term 1|Mathematics|Written|60.0", text(sheet, R.id.tv_exam) + "|" + text(sheet, R.id.tv_subject) + "|"
                + text(sheet, R.id.tv_exam_param) + "|" + text(sheet, R.id.tv_max_marks));
        // 101 has 50 and 102 has 41 for the Written parameter, while 103 is blank.
        assertEquals("50|41|", marks(sheet, 101).getText() + "|" + marks(sheet, 102).getText() + "|" + marks(sheet, 103).getText());
        marks(sheet, 103).setText("44");
        submit(sheet);
        // Three students are counted: 101, 102 and 103 with its new 44.
        assertEquals("Marks saved for 3 students", ShadowToast.getTextOfLatestToast());
        assertEquals("44", marks(sheet(search), 103).getText().toString());
    }

    @Test
    public void anotherDivisionOrStandardHidesTheParameterChoicesBelowIt() throws Exception {
        moreClasses();
        ExamParameterSearchActivity search = openSearch("Exam Result Parameter", ExamParameterSearchActivity.class);
        choose(search, R.id.sp_standard, "5th");
        choose(search, R.id.sp_division, "A");
        choose(search, R.id.sp_examname, "Term 1");
        choose(search, R.id.sp_subject, "Mathematics");
        choose(search, R.id.sp_examparameter, "Written");
        // Both the subject and the parameter spinner sit below the exam on this screen, so both
        // must hide.
        otherDivisionThenStandard(search, R.id.sp_subject, R.id.sp_examparameter);
    }
}
