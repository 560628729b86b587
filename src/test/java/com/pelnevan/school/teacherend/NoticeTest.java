/*
 * Drives the notice board through the UI as a signed-in teacher and checks both the rendered list
 * and what NoticeDataSource stores locally. rows reads each list entry as "start date + title",
 * and stored reads the database as "id title body". The three tests compare the two before and
 * after the server deletes or edits a notice and the screen is refreshed. A stored body stays
 * empty until its notice is opened, which is why unopened notices show up in storage as strings
 * ending in a space.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelnevan.school.teacherend.database.NoticeDataSource;
import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.main.NoticeViewActivity;
import com.pelnevan.school.teacherend.model.Notice;
import com.pelnevan.school.teacherend.utility.DownloadManager;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeTest extends AppDriver {

    /**
     * Trims the text so padding in the layout does not break the equality checks.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Formats today shifted by offset days in the form the list uses for start dates; for example,
     * day(-2) is the date two days before today.
     */
    static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    MainActivity openBoard() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, app.getString(R.string.title_notice));
        return main;
    }

    static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.noticelist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Asks the adapter for a fresh row view for each position by passing a null
            // convertView, so rows that are not laid out on screen are still read.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.notice_startdate) + " " + text(row, R.id.notice_title));
        }
        return rows;
    }

    NoticeViewActivity open(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.noticelist);
        list.performItemClick(null, position, position);
        return next(NoticeViewActivity.class);
    }

    static void refresh(MainActivity main) {
        main.onOptionsItemSelected(menuItem(main, R.id.refresh));
        idle();
    }

    /**
     * Opens its own data source on the app context, reads the current notices as "id title body"
     * and closes the source again, so each call sees what is committed at that moment.
     */
    List<String> stored() {
        NoticeDataSource nds = new NoticeDataSource(app);
        nds.open();
        List<String> l = new ArrayList<>();
        for (Notice n : nds.getCurrentNotices()) l.add(n.getNotice_ID() + " " + n.getTitle() + " " + n.getData());
        nds.close();
        return l;
    }

    @Test
    public void boardListsCurrentNoticesNewestFirstAndRefreshDropsOneDeletedAtTheServer() {
        MainActivity main = openBoard();
        // The newer notice comes first, with today's before the one from two days ago.
        assertEquals(Arrays.asList(day(0) + " Science Exhibition", day(-2) + " Sports Day"), rows(main));
        assertEquals(Arrays.asList("2 Science Exhibition ", "1 Sports Day "), stored());

        // Removing notice 1 at the server and refreshing must drop it from both the list and local
        // storage.
        server.delete("notice", "1");
        refresh(main);
        assertEquals(Arrays.asList(day(0) + " Science Exhibition"), rows(main));
        assertEquals(Arrays.asList("2 Science Exhibition "), stored());
    }

    @Test
    public void tappingANoticeShowsItsFetchedBodyAndAttachmentWhichDownloadsOnceStorageIsGranted() {
        // Position 1 is the second row, the older Sports Day notice.
        NoticeViewActivity view = open(openBoard(), 1);
        assertEquals("Sports Day", text(view, R.id.tv_noticeTitle));
        // The screen shows plain text while storage keeps the fetched HTML body, as the next
        // assertion shows.
        assertEquals("Sports Day will be held on the main ground. See the attached programme.", text(view, R.id.tv_noticeDetail));
        assertEquals(Arrays.asList("2 Science Exhibition ",
                "1 Sports Day <p>Sports Day will be held on the main ground. See the attached programme.</p>"), stored());
        TableLayout attachments = view.findViewById(R.id.tb_attachment);
        assertEquals(1, attachments.getChildCount());
        assertEquals("sports-day.txt", text(attachments.getChildAt(0), R.id.tv_attachment_name));
        // A refresh on the open notice must not add the attachment a second time, either on screen
        // or in the database.
        view.onOptionsItemSelected(menuItem(view, R.id.refresh));
        idle();
        assertEquals(1, attachments.getChildCount());
        NoticeDataSource nds = new NoticeDataSource(app);
        nds.open();
        assertEquals(1, nds.getAllNoticeAttachments(1).size());
        nds.close();

        attachments.getChildAt(0).performClick();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(view).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(storage);
        // After granting, the test delivers the permission result by hand, since Robolectric only
        // records permission requests; the download service is started only after this call.
        view.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadManager.class.getName(), download.getComponent().getClassName());
        // The download URL is the server address plus "/files/" and the attachment name.
        assertEquals("http://" + address() + "/files/sports-day.txt", download.getStringExtra("url"));
        assertEquals("sports-day.txt", download.getStringExtra("filename"));
    }

    @Test
    public void refreshKeepsFetchedBodiesOfUnchangedNoticesRefetchesEditedOnesAndShowsTheNoNoticeText() {
        MainActivity main = openBoard();
        // Opening both notices first stores both bodies, so the refresh below can show which one
        // is kept.
        open(main, 0);
        open(main, 1);
        server.edit("notice", "1", "body", "<p>Moved to Friday.</p>");
        refresh(main);
        // After the edit, the stored body of notice 1 is cleared while the unchanged notice 2
        // keeps its body; reopening notice 1 then fetches and shows the new text.
        assertEquals(Arrays.asList("2 Science Exhibition <p>Classes 5 to 8 will show their projects in the hall.</p>",
                "1 Sports Day "), stored());
        NoticeViewActivity view = open(main, 1);
        assertEquals("Moved to Friday.", text(view, R.id.tv_noticeDetail));
        assertEquals(1, ((TableLayout) view.findViewById(R.id.tb_attachment)).getChildCount());

        // Once every notice is gone, the list is hidden and the empty-board text is shown instead.
        server.delete("notice", "1");
        server.delete("notice", "2");
        refresh(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtnonotice).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.noticelist).getVisibility());
    }
}
