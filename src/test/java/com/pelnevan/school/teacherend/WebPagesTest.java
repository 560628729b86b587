/*
 * Tests for the sections and menu pages shown in a WebView. For each one they take the URL the
 * WebView was asked to load, check it carries the signed-in user, and fetch it to check the page's
 * heading and content. They also cover menu entries switched off by server flags, and loading with
 * no connection followed by a refresh.
 */
package com.pelnevan.school.teacherend;

import static com.pelnevan.school.teacherend.HomeTest.refresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;

import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.main.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebPagesTest extends AppDriver {

    /** The page the WebView was asked to load, as the stand-in serves it; checks it is the signed-in teacher's. */
    static String shown(WebView webView, String user) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        // The trailing "&" stops a longer user name that starts with the same letters from
        // matching, and requires more parameters to follow.
        assertTrue(url, url.contains("Username=" + user + "&"));
        // The page is fetched again over plain HTTP, outside the WebView, to read its HTML.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void assertPage(String html, String title, String text) {
        // The title must appear as the page's h2 heading, not just anywhere in the text.
        assertTrue(html, html.contains("<h2>" + title + "</h2>") && html.contains(text));
    }

    /** Builds the page activity the app started, through the filter the manifest declares for its intent. */
    WebViewActivity nextPage() {
        // The intent is taken from the started-activity queue, so each call reads the next one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager proves the manifest's filter maps this intent to
        // the page activity.
        assertEquals(WebViewActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        return page;
    }

    @Test
    public void webSectionsShowTheTeachersOwnPagesAndRefreshReloadsThem() throws Exception {
        MainActivity main = signIn("anita", "Anita@123");
        // Each row is the section, the page heading and a text the page must contain. The logsheet
        // text spans two table cells, hence the tags inside it.
        String[][] sections = {{"Observation", "Observation", "Solves problems quickly"},
                {"Achievement", "Achievement", "First prize, inter-school quiz"},
                {"Daily Report", "Daily Work Reports", "Revised fractions; class test planned."},
                {"Student Notification", "Student Notification", "Bring art supplies"},
                {"Logsheet", "Logsheet", "5th-A</td><td>Mathematics"}};
        for (String[] s : sections) {
            openSection(main, s[0]);
            WebView webView = main.findViewById(R.id.webview);
            String url = shadowOf(webView).getLastLoadedUrl();
            assertPage(shown(webView, "anita"), s[1], s[2]);
            // Blanking the WebView first means that matching the old URL after the refresh proves
            // it was loaded again.
            webView.loadUrl("about:blank");
            refresh(main);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void menuPagesOpenWithTheirTitlesOnTheTeachersOwnPages() throws Exception {
        MainActivity main = signIn("anita", "Anita@123");
        // Each row is the section, the menu button, the expected title and a text on the page.
        String[][] pages = {{"Leave", "Leave Account", "Leave Account", "Casual Leave"},
                {"Leave", "Leave Request", "Leave Request", "Family function"},
                {"Homework", "Add Homework/Assignment", "Add HW/Assignment", "5th-A Mathematics"},
                {"Homework", "Homework/Assignment Record", "HW/Assignment Record", "Exercise 4.2, questions 1 to 10"},
                {"Meeting", "Student Meeting Details", "Student Meeting Details", "Parent-Teacher Meeting"},
                {"Syllabus", "Add Syllabus Coverage", "Add Syllabus Coverage", "5th-A Science"}};
        for (String[] p : pages) {
            openSection(main, p[0]);
            tapButton(main, p[1]);
            WebViewActivity page = nextPage();
            assertEquals(p[2], page.getSupportActionBar().getTitle());
            assertPage(shown((WebView) page.findViewById(R.id.webview), "anita"), p[2], p[3]);
        }
    }

    @Test
    public void aMenuEntryTurnedOffByTheServerIsAbsent() {
        // With these two flags off, each menu keeps only its other entry.
        server.setFlag("leavereq", false);
        server.setFlag("hwrecord", false);
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, "Leave");
        RecyclerView menu = main.findViewById(R.id.recyclerview);
        assertEquals(1, menu.getChildCount());
        assertEquals("Leave Account", ((Button) menu.getChildAt(0)).getText().toString());
        openSection(main, "Homework");
        menu = main.findViewById(R.id.recyclerview);
        assertEquals(1, menu.getChildCount());
        assertEquals("Add Homework/Assignment", ((Button) menu.getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutConnectionASectionSaysSoAndRefreshLoadsItOnceConnected() throws Exception {
        MainActivity main = signIn("anita", "Anita@123");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network, the WebView is given the message as data instead of a URL, so no loaded
        // URL is recorded.
        shadowOf(cm).setActiveNetworkInfo(null);
        openSection(main, "Achievement");
        WebView webView = main.findViewById(R.id.webview);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Please Check Your Internet Connection"));
        shadowOf(cm).setActiveNetworkInfo(network);
        refresh(main);
        assertPage(shown(webView, "anita"), "Achievement", "First prize, inter-school quiz");
    }
}
