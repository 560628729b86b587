/*
 * Drives the account screens through the real app against the test server. It covers changing the
 * password and signing in again, the change screen's field checks, and saving a security question
 * and answer. It also covers how Utilities.getAuthToken obtains a token, reuses it, handles an
 * unreachable server, and reacts to a newer app version. Each test begins with signIn from
 * AppDriver, so it starts on the main screen against a newly started server. choose opens screens
 * from the action bar menu, and next takes the activity the app started. post queries the server
 * directly to check what it stored.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnevan.school.teacherend.main.ChangePasswordActivity;
import com.pelnevan.school.teacherend.main.ConfigUrlCheckActivity;
import com.pelnevan.school.teacherend.main.LoginActivity;
import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.main.SecuritySettingsActivity;
import com.pelnevan.school.teacherend.utility.Utilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AccountTest extends AppDriver {

    static void choose(MainActivity main, int id) {
        // First runs main-looper work due within 100 ms, then takes the item from the toolbar
        // menu.
        idleFor(100);
        main.onOptionsItemSelected(menuItem(main, id));
    }

    static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into "null", so a failed assertion shows a readable
        // value instead of a NullPointerException.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void changePassword(ChangePasswordActivity change, String old, String password, String confirm) {
        type(change, R.id.old_password, old);
        type(change, R.id.new_password, password);
        type(change, R.id.confirm_password, confirm);
        // The button is found by its label text, so renaming the label breaks this helper.
        tapButton(change, "Change Password");
    }

    ChangePasswordActivity changePasswordScreen(MainActivity main) {
        choose(main, R.id.changePassword);
        return next(ChangePasswordActivity.class);
    }

    @Test
    public void changedPasswordIsTheOneTheServerAccepts() {
        MainActivity main = signIn("anita", "Anita@123");
        ChangePasswordActivity change = changePasswordScreen(main);
        changePassword(change, "Anita@123", "Anita#2026", "Anita#2026");
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        // A finishing activity shows the screen closed itself after the change was accepted.
        assertTrue(change.isFinishing());

        // Signs out through the menu, then shows that the old password is now refused and the new
        // one opens the main screen.
        choose(main, R.id.logout);
        LoginActivity login = next(LoginActivity.class);
        typeCredentials(login, "anita", "Anita@123");
        assertEquals("Enter Valid Details", error(login, R.id.etPassword));
        typeCredentials(login, "anita", "Anita#2026");
        next(MainActivity.class);
    }

    @Test
    public void emptyWeakAndMismatchedPasswordsEachShowTheirError() {
        ChangePasswordActivity change = changePasswordScreen(signIn("anita", "Anita@123"));
        changePassword(change, "", "Anita#2026", "Anita#2026");
        assertEquals("Enter Old Password", error(change, R.id.old_password));
        changePassword(change, "Anita@123", "", "");
        assertEquals("Enter New Password", error(change, R.id.new_password));
        changePassword(change, "Anita@123", "anita2026", "anita2026");
        // A password made only of lower-case letters and digits fails the strength rule; only the
        // message's opening is fixed here.
        assertTrue(error(change, R.id.new_password).startsWith("Password should be 8 characters long"));
        changePassword(change, "Anita@123", "Anita#2026", "");
        assertEquals("Enter Confirm password", error(change, R.id.confirm_password));
        changePassword(change, "Anita@123", "Anita#2026", "Anita#2027");
        assertEquals("Passwords do not match", error(change, R.id.confirm_password));
        // No toast was shown and the screen stays open after all five rejected attempts.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void securityAnswerIsStoredAtTheServerAndTheScreenCloses() throws Exception {
        choose(signIn("anita", "Anita@123"), R.id.securitySettings);
        SecuritySettingsActivity settings = next(SecuritySettingsActivity.class);
        tapButton(settings, "Update");
        // Tapping Update with no answer sets the field error and keeps the screen open.
        assertEquals("Enter Answer", error(settings, R.id.securityAns));
        assertFalse(settings.isFinishing());

        ((Spinner) settings.findViewById(R.id.securityQ_spinner)).setSelection(2);
        // Lets the spinner's selection callback run before the answer is typed.
        idle();
        type(settings, R.id.securityAns, "Bruno");
        tapButton(settings, "Update");
        assertTrue(settings.isFinishing());
        // The reset succeeds when sent question 3 and the answer in lower case, which shows what
        // reached the server for spinner position 2 and the typed answer.
        assertTrue(post("/page/forgot-password", "username=anita&question=3&answer=bruno&newpassword=Anita%232026")
                .contains("Your password has been reset"));
    }

    @Test
    public void authTokenIsTheServersAndIsReusedWhileValid() throws Exception {
        MainActivity main = signIn("anita", "Anita@123");
        String token = Utilities.getAuthToken(main, null);
        // Decodes the token's middle dot-separated part as JSON; its sub claim must be the
        // signed-in user.
        JSONObject payload = new JSONObject(new String(Base64.getDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
        assertEquals("anita", payload.getString("sub"));
        // Waiting over a second and then getting the identical string shows the stored token was
        // returned rather than a new one.
        Thread.sleep(1100);
        assertEquals(token, Utilities.getAuthToken(main, null));

        // A JWT's parts are base64url: this payload's name gives a '_'.
        String urlSafe = token.split("\\.")[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"sub\":\"anita\",\"name\":\"अनिता\",\"exp\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8)) + ".";
        // Getting the stored token back unchanged shows that getAuthToken reads a base64url
        // payload and keeps a token whose exp lies an hour ahead. exp is in Unix seconds: for
        // example, 5,000,000 ms gives 5,000 + 3,600 = 8,600.
        main.getSharedPreferences("configurations", 0).edit().putString("authToken", urlSafe).commit();
        assertEquals(urlSafe, Utilities.getAuthToken(main, null));
        // Reading the stored token did not close the main screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void anUnreachableServerWhenATokenIsDueLeadsBackToTheServerAddressScreen() {
        MainActivity main = signIn("anita", "Anita@123");
        // Port 1 on the loopback address has no server listening here, so any request from
        // getAuthToken fails.
        main.getSharedPreferences("configurations", 0).edit().putString("url", "http://127.0.0.1:1").commit();
        // The failure yields an empty token, finishes the main screen and starts the server
        // address screen.
        assertEquals("", Utilities.getAuthToken(main, null));
        assertTrue(main.isFinishing());
        next(ConfigUrlCheckActivity.class);
    }

    @Test
    public void aNewerVersionOfferedWhenATokenIsFetchedOnAWorkerThreadShowsTheUpdateDialog() throws Exception {
        final MainActivity main = signIn("anita", "Anita@123");
        // restartServer moves the server to a new port with data that offers a newer version, so
        // the stored url is pointed at the new address.
        restartServer(data -> data.replace("maxandroid=0", "maxandroid=16"));
        main.getSharedPreferences("configurations", 0).edit().putString("url", "http://" + address()).commit();
        // The call runs off the main thread, and join waits for it to end; idle then runs what it
        // posted to the main looper, where the dialog appears.
        Thread worker = new Thread(() -> Utilities.getAuthToken(main, null));
        worker.start();
        worker.join();
        idle();
        assertFalse(main.isFinishing());
        assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + address() + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST; the try block closes the stream,
        // which ends the body before the response is read.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Returns the response text; an error status throws from getInputStream instead.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
