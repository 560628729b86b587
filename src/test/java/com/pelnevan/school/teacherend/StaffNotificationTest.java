/*
 * Covers the staff notification list, the detail screen and attachment downloads into the public
 * Downloads folder. open taps a list row and returns the detail screen that follows. runDownload
 * takes the service intent started by an attachment tap and runs DownloadManager on the test
 * thread, so the file exists when it returns. The download test also checks the completion
 * notification, its FileProvider URI, the numbered name of a second copy and a server that sends
 * no Content-Length. The last test checks that a refresh drops deleted notifications and replaces
 * attachments.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.main.NotificationViewActivity;
import com.pelnevan.school.teacherend.utility.DownloadFile;
import com.pelnevan.school.teacherend.utility.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StaffNotificationTest extends AppDriver {

    static String text(NotificationViewActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    MainActivity openNotifications() {
        MainActivity main = signIn("anita", "Anita@123");
        openSection(main, app.getString(R.string.title_staff_notification));
        return main;
    }

    static List<String> subjects(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.image_list_title)).getText().toString());
        return l;
    }

    NotificationViewActivity open(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, position, position);
        return next(NotificationViewActivity.class);
    }

    static TableLayout attachments(NotificationViewActivity view) {
        return view.findViewById(R.id.tb_attachment);
    }

    void runDownload() {
        // Robolectric records started services without running them, so the intent is taken here
        // and handled synchronously.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DownloadManager.class, started).create().handleIntent();
    }

    @Test
    public void listShowsSubjectsAndTappingOneShowsSubjectDateBodyAndAttachment() {
        MainActivity main = openNotifications();
        assertEquals(Arrays.asList("Staff meeting on Friday", "Submit lesson plans"), subjects(main));
        NotificationViewActivity view = open(main, 0);
        assertEquals("Subject: Staff meeting on Friday", text(view, R.id.notificationTitle));
        // The date is shown as dd-MMM-yyyy in the default locale and time zone, here for
        // yesterday's notification.
        Date yesterday = Date.from(LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(yesterday), text(view, R.id.notificationDate));
        assertEquals("All staff meet in the library at 14:00. Agenda attached.", text(view, R.id.tv_notificationdetail));
        assertEquals(1, attachments(view).getChildCount());
        assertEquals("meeting-agenda.txt", ((TextView) attachments(view).getChildAt(0).findViewById(R.id.tv_attachment_name)).getText().toString());
    }

    @Test
    public void anAttachmentIsSavedInDownloadsWithACompleteNotificationOpeningItAndASecondCopyIsNumbered() throws Exception {
        // Granting storage up front means the attachment tap starts the download directly, with no
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Pointing external storage at the parent of the Downloads folder makes saved files land
        // in the folder that is read below.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        NotificationViewActivity view = open(openNotifications(), 0);
        attachments(view).getChildAt(0).performClick();
        runDownload();

        File saved = new File(downloads, "meeting-agenda.txt");
        // The expected bytes are read from the fixture file under stubs, relative to the working
        // directory.
        byte[] agenda = Files.readAllBytes(Paths.get("stubs/data/files/meeting-agenda.txt"));
        assertArrayEquals(agenda, Files.readAllBytes(saved.toPath()));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The completion notification is the last one posted.
        Notification done = posted.get(posted.size() - 1);
        assertEquals("meeting-agenda.txt", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Download Complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("text/plain", opens.getType());
        // The FileProvider must be set up before its content URI can be queried for the file's
        // name and size.
        Robolectric.setupContentProvider(FileProvider.class);
        Cursor file = app.getContentResolver().query(opens.getData(), null, null, null, null);
        file.moveToFirst();
        assertEquals("meeting-agenda.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(agenda.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));

        // A second download of the same file does not overwrite the first; it is saved as
        // "meeting-agenda(1).txt".
        attachments(view).getChildAt(0).performClick();
        runDownload();
        assertArrayEquals(agenda, Files.readAllBytes(new File(downloads, "meeting-agenda(1).txt").toPath()));

        // A server that sends no Content-Length (chunked) for the same kind of file.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server was bound to port 0, so the system picked a free port, and this handler
        // answers every path with the agenda bytes as text/plain.
        chunked.createContext("/", ex -> {
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            // With the JDK server, a length of 0 sends a chunked body with no Content-Length, and
            // -1 sends no body, which is used for HEAD.
            ex.sendResponseHeaders(200, head ? -1 : 0);
            if (!head) ex.getResponseBody().write(agenda);
            ex.close();
        });
        chunked.start();
        // Starts the download directly with no extra headers, and runDownload then handles it.
        DownloadFile.downloadFile(app, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/agenda.txt", new HashMap<String, String>(), "agenda.txt");
        runDownload();
        chunked.stop(0);
        assertArrayEquals(agenda, Files.readAllBytes(new File(downloads, "agenda.txt").toPath()));
        // Collects the texts of every notification titled agenda.txt; expecting only "Download
        // Complete" shows that an unknown length still ends in one completed download and no other
        // notification.
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("agenda.txt"))
                texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Arrays.asList("Download Complete"), texts);
    }

    @Test
    public void refreshDropsNotificationsDeletedAtTheServerAndReplacesTheAttachmentsOfEditedOnes() {
        MainActivity main = openNotifications();
        server.delete("notification", "2");
        server.edit("notification", "1", "files", "sports-day.txt");
        // The refresh must apply both server changes: the list loses notification 2, and
        // notification 1 shows only its new attachment.
        main.onOptionsItemSelected(menuItem(main, R.id.refresh));
        idle();
        assertEquals(Arrays.asList("Staff meeting on Friday"), subjects(main));
        TableLayout now = attachments(open(main, 0));
        assertEquals(1, now.getChildCount());
        // The old attachment is replaced rather than kept next to the new one.
        assertEquals("sports-day.txt", ((TextView) now.getChildAt(0).findViewById(R.id.tv_attachment_name)).getText().toString());
    }
}
