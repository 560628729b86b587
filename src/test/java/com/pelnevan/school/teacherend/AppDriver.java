package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelnevan.school.teacherend.main.ConfigUrlCheckActivity;
import com.pelnevan.school.teacherend.main.LoginActivity;
import com.pelnevan.school.teacherend.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.UnaryOperator;

import schoolserver.SchoolServer;

/**
 * What the tests share: the school server stand-in on a free port, the system's part (the main looper,
 * the splash delay, AsyncTasks run as they are started), and the user's first steps through the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the stand-in on the data that edit makes of stubs/data/school.txt, beside the same files. */
    protected void restartServer(UnaryOperator<String> edit) throws IOException {
        server.stop();
        Path dir = Files.createTempDirectory("school");
        Files.createSymbolicLink(dir.resolve("files"), Paths.get("stubs/data/files").toAbsolutePath());
        Files.writeString(dir.resolve("school.txt"), edit.apply(Files.readString(Paths.get("stubs/data/school.txt"))));
        System.setProperty("school.data", dir.resolve("school.txt").toString());
        server = SchoolServer.start(0);
        System.clearProperty("school.data");
    }

    /** The address a user types into the server dialog. */
    protected String address() {
        return "127.0.0.1:" + server.port();
    }

    /** Runs all that the main looper holds now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the named preferences file holds on disk, which is what the app reads when it starts again. */
    protected String prefsOnDisk(String name) throws IOException {
        return new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/" + name + ".xml").toPath()));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The activity that the app asked the system to start last (by class or by action), created from that intent. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the app from its launcher entry, as the system does, and lets the splash delay pass. */
    protected ConfigUrlCheckActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ConfigUrlCheckActivity splash = Robolectric.buildActivity(ConfigUrlCheckActivity.class, intent).setup().get();
        idleFor(2000);
        return splash;
    }

    /** Types the address into the server dialog that is showing and taps Send. */
    protected static void sendAddress(String address) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the credentials on the sign-in screen and taps the sign-in button. */
    protected static void typeCredentials(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        tapButton(login, "Login");
    }

    /** Starts the app, gives it the stand-in's address and signs in: the main screen that opens. */
    protected MainActivity signIn(String username, String password) {
        launch();
        sendAddress(address());
        LoginActivity login = next(LoginActivity.class);
        typeCredentials(login, username, password);
        return next(MainActivity.class);
    }

    /** Taps the drawer row with this title, as a user chooses a section. */
    protected static void openSection(MainActivity main, String title) {
        android.widget.ListView list = main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < list.getCount(); i++) {
            if (((com.pelnevan.school.teacherend.main.NavItem) list.getItemAtPosition(i)).getTitle().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Taps the button with this text on the activity's screen. */
    protected static void tapButton(Activity activity, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof android.widget.Button) {
                v.performClick();
                break;
            }
        }
        idle();
    }

    /** The item with this id in the options menu the action bar shows (MainActivity's menu never reaches getOptionsMenu()). */
    protected static android.view.MenuItem menuItem(Activity activity, int id) {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }
}
