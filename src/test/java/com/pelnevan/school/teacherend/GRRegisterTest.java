package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;

import org.junit.Test;

public class GRRegisterTest extends AppDriver {
    MainActivity main;

    /** Checks the GR page the register shows is this student's page of the teacher's own division. */
    void assertStudent(String gr, String name) throws Exception {
        String html = WebPagesTest.shown((WebView) main.findViewById(R.id.grwebview), "anita");
        assertTrue(html, html.contains("<td>" + gr + "</td>") && html.contains("<td>" + name + "</td>")
                && html.contains("<td>5th-A</td>"));
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Opens the search dialog, types into one field and taps Search. In the name field it taps the one name the
     * kept students offer (the test shows the suggestions, as the window focus Robolectric lacks would).
     */
    void search(int field, String value) {
        tap(R.id.grsearchbutton);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        if (field == R.id.searchname) {
            ((AutoCompleteTextView) dialog.findViewById(field)).showDropDown();
            ListView offered = shadowOf(app).getLatestListPopupWindow().getListView();
            assertEquals(1, offered.getCount());
            offered.performItemClick(null, 0, 0);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void classTeacherPagesThroughAndSearchesTheKeptStudentsOfHerDivision() throws Exception {
        main = signIn("anita", "Anita@123");
        openSection(main, "GR Register");
        assertStudent("GR-1001", "Aarav Patel");
        tap(R.id.grrightarrow);
        assertStudent("GR-1002", "Diya Menon");
        tap(R.id.grleftarrow);
        assertStudent("GR-1001", "Aarav Patel");

        search(R.id.searchrollno, "4");
        assertStudent("GR-1004", "Meera Joshi");
        search(R.id.searchgrno, "GR-1002");
        assertStudent("GR-1002", "Diya Menon");
        search(R.id.searchname, "Kab");
        assertStudent("GR-1003", "Kabir Singh");
        tap(R.id.grrightarrow);
        assertStudent("GR-1004", "Meera Joshi");

        search(R.id.searchrollno, "9");
        assertEquals("No such data found", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertStudent("GR-1004", "Meera Joshi");
    }

    @Test
    public void aTeacherWhoIsNotAClassTeacherSeesTheRestrictionPanel() {
        main = signIn("rahul", "Rahul@123");
        openSection(main, "GR Register");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_access_restrict).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.grwebview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.GR_bar).getVisibility());
        assertNull(shadowOf((WebView) main.findViewById(R.id.grwebview)).getLastLoadedUrl());
    }
}
