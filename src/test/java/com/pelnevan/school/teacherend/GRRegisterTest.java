/*
 * Robolectric tests for the GR Register section, where a WebView shows one student's GR page of
 * the class teacher's division. PostingWebView keeps the body the app posts, and assertStudent
 * sends that same body to the loaded address to check the returned page. Arrows page through the
 * students, and a search dialog jumps to a student by roll number, GR number or name. A teacher
 * who is not a class teacher gets a restriction panel and no page.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Registers the shadow, so every WebView in these tests records its posted body.
 */
@Config(shadows = GRRegisterTest.PostingWebView.class)
public class GRRegisterTest extends AppDriver {
    /**
     * Each test sets this before the helpers use it.
     */
    MainActivity main;

    /** A WebView that also keeps the body postUrl sends, as Robolectric's own drops it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until the app calls postUrl.
         */
        String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            body = new String(postData, StandardCharsets.UTF_8);
            // Passing the address to loadUrl makes getLastLoadedUrl return it.
            loadUrl(url);
        }
    }

    /**
     * Checks the GR page the register shows is this student's page of the teacher's own division, posted with
     * the teacher's credentials in the body and none in the address.
     */
    void assertStudent(String gr, String name) throws Exception {
        PostingWebView web = Shadow.extract(main.findViewById(R.id.grwebview));
        String url = web.getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows the address that was loaded.
        assertFalse(url, url.contains("Password="));
        assertTrue(web.body, web.body.startsWith("Username=anita&"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST, so the saved body goes out the
        // same way the WebView sent it.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(web.body.getBytes(StandardCharsets.UTF_8));
        }
        String html;
        // getInputStream throws on an error status, which fails the test.
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The GR number, the name and the division 5th-A must each appear as a whole table cell.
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
        // Only the name field offers suggestions; "Kab" must match exactly one kept student, and
        // clicking item 0 puts that name in the field.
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
        // The right arrow moves from GR-1001 to the next student, and the left arrow comes back.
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
        // Paging goes on from the student found by search: GR-1003 leads to GR-1004.
        tap(R.id.grrightarrow);
        assertStudent("GR-1004", "Meera Joshi");

        // Roll number 9 is not in the division. A message dialog says so, and the page stays on
        // GR-1004.
        search(R.id.searchrollno, "9");
        assertEquals("No such data found", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertStudent("GR-1004", "Meera Joshi");
    }

    @Test
    public void nextOnTheRollAndGrNumberFieldsKeepsTheSearchDialogOpen() {
        main = signIn("anita", "Anita@123");
        openSection(main, "GR Register");
        tap(R.id.grsearchbutton);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.searchrollno)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) dialog.findViewById(R.id.searchgrno)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aTeacherWhoIsNotAClassTeacherSeesTheRestrictionPanel() {
        main = signIn("rahul", "Rahul@123");
        openSection(main, "GR Register");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_access_restrict).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.grwebview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.GR_bar).getVisibility());
        // A null last URL shows the WebView never loaded a page for this teacher.
        assertNull(shadowOf((WebView) main.findViewById(R.id.grwebview)).getLastLoadedUrl());
    }
}
