/*
 * Feeds pushes into FirebaseMessengingService and checks the notifications it posts, where tapping
 * them leads, and how a new token reaches the server. The default Firebase app is initialised
 * before each test, message builds the data payload, and posted reads back every notification from
 * the shadow NotificationManager. One more test checks that DownloadData still sends a request
 * when its parameter map is empty.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.pelnevan.school.teacherend.main.ConfigUrlCheckActivity;
import com.pelnevan.school.teacherend.main.LoginActivity;
import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.main.NotificationViewActivity;
import com.pelnevan.school.teacherend.utility.DownloadData;
import com.pelnevan.school.teacherend.utility.FirebaseMessengingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;

public class PushMessageTest extends AppDriver {

    @Before
    public void startFirebase() {
        // Running FirebaseInitProvider initialises the default Firebase app before the messaging
        // service is set up in a test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    static RemoteMessage message(String title, String type, String id) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("000000000000@gcm.googleapis.com").addData("title", title).addData("type", type);
        // With a null id, the "id" key is left out of the payload entirely rather than sent empty.
        return (id == null ? b : b.addData("id", id)).build();
    }

    List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void tappingANotificationPushSignsInByRememberMeAndOpensThatNotification() throws Exception {
        launch();
        sendAddress(address());
        LoginActivity login = next(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);
        typeCredentials(login, "anita", "Anita@123");
        next(MainActivity.class);

        // The value sent under "type" becomes the notification title and the value under "title"
        // becomes its text, as the two assertions below show.
        Robolectric.setupService(FirebaseMessengingService.class).onMessageReceived(message("Notification", "Submit lesson plans", "2"));
        Notification n = posted().get(0);
        assertEquals("Submit lesson plans", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Notification", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts again from the config check. After 2000 ms of clock,
        // the login screen signs in by itself through remember me, and the main screen then
        // forwards to the tapped notification.
        n.contentIntent.send();
        next(ConfigUrlCheckActivity.class);
        idleFor(2000);
        next(LoginActivity.class);
        next(MainActivity.class);
        NotificationViewActivity view = next(NotificationViewActivity.class);
        assertEquals("Subject: Submit lesson plans", ((TextView) view.findViewById(R.id.notificationTitle)).getText().toString());
    }

    @Test
    public void aNoticeTappedWhileTheNoticeBoardIsOffOpensHomeAndLeavesNoIdForTheStaffNotifications() {
        // With the notice board flag off, a Notice push opens the home section instead of a
        // notice.
        server.setFlag("noticeboard", false);
        signIn("anita", "Anita@123");
        Bundle notice = new Bundle();
        notice.putString("type", "Notice");
        notice.putInt("id", 2);
        Intent intent = new Intent(app, MainActivity.class).putExtra("notificationBundle", notice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
        openSection(main, "Staff Notification");
        // No activity starts here, so id 2 from the notice bundle was not carried over and reused
        // to open a staff notification.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewTokenGivenWhileTheMainScreenIsUpIsKeptByTheStandInForTheTeacher() {
        signIn("anita", "Anita@123");
        Robolectric.setupService(FirebaseMessengingService.class).onNewToken("token-anita-1");
        // Idling lets the token upload finish before the server record of staff 1 is read.
        idle();
        assertEquals("token-anita-1", server.get("staff", "1", "regid"));
    }

    @Test
    public void eachPushGetsItsOwnNotificationAndOneWithoutAnIdPostsNone() {
        FirebaseMessengingService service = Robolectric.setupService(FirebaseMessengingService.class);
        service.onMessageReceived(message("Notice", "Sports Day", "1"));
        service.onMessageReceived(message("Notice", "Science Exhibition", "2"));
        service.onMessageReceived(message("Notice", "Picnic", null));
        // Three pushes produce only two notifications, because the push without an id posts
        // nothing.
        assertEquals(2, posted().size());
        for (Notification n : posted()) {
            // Each notification keeps its own bundle: the Sports Day one opens id 1 and the other
            // opens id 2, so the two pending intents did not overwrite each other.
            Bundle opens = shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("notificationBundle");
            assertEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Sports Day") ? 1 : 2, opens.getInt("id"));
        }
    }

    @Test
    public void aRequestWithNoParametersIsStillSent() {
        // A one-element array lets the callback lambda store the reply, since a local variable
        // captured by a lambda must be effectively final.
        final String[] reply = {null};
        new DownloadData("http://" + address() + app.getString(R.string.configurl), new HashMap<String, String>(), data -> reply[0] = data).execute();
        idle();
        assertTrue(reply[0].contains("Welcome to Green Valley School"));
    }
}
