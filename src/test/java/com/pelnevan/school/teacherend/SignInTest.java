/*
 * Walks the sign-in screen from the launcher: correct and wrong credentials, remember me on the
 * next start, the forced password change for a default password, the reset menu and the
 * forgot-password page. signInScreen launches the app, sends the server address and returns the
 * login screen that follows, and each test continues from there.
 */
package com.pelnevan.school.teacherend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnevan.school.teacherend.main.ChangePasswordActivity;
import com.pelnevan.school.teacherend.main.LoginActivity;
import com.pelnevan.school.teacherend.main.MainActivity;
import com.pelnevan.school.teacherend.main.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppDriver {

    LoginActivity signInScreen() {
        launch();
        sendAddress(address());
        return next(LoginActivity.class);
    }

    static String error(LoginActivity login, int id) {
        // String.valueOf turns a missing error into the text "null", so an absent error fails the
        // equality checks instead of throwing.
        return String.valueOf(((EditText) login.findViewById(id)).getError());
    }

    @Test
    public void rightCredentialsOpenTheMainScreenOnHome() {
        LoginActivity login = signInScreen();
        typeCredentials(login, "anita", "Anita@123");
        MainActivity main = next(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
        // The login screen finishes once the main screen opens.
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordEachShowTheirError() {
        LoginActivity login = signInScreen();
        typeCredentials(login, "", "Anita@123");
        assertEquals("Enter Username", error(login, R.id.etUsername));
        typeCredentials(login, "anita", "");
        assertEquals("Enter Password", error(login, R.id.etPassword));
        // A wrong password marks both fields with the same error and opens no other screen.
        typeCredentials(login, "anita", "Anita@12");
        assertEquals("Enter Valid Details", error(login, R.id.etUsername));
        assertEquals("Enter Valid Details", error(login, R.id.etPassword));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rememberMeSignsInByItselfAtTheNextStart() {
        LoginActivity login = signInScreen();
        login.findViewById(R.id.rememberMe).performClick();
        typeCredentials(login, "anita", "Anita@123");
        next(MainActivity.class);

        // The second launch passes through the login screen straight to the main screen without
        // typing, using the saved credentials.
        launch();
        next(LoginActivity.class);
        next(MainActivity.class);
    }

    @Test
    public void defaultPasswordLeadsToChangePasswordAndThenToTheMainScreen() {
        // Signing in with a default password opens the change-password screen before the main
        // screen.
        typeCredentials(signInScreen(), "priya", "123456789");
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.old_password)).setText("123456789");
        ((EditText) change.findViewById(R.id.new_password)).setText("Priya@2026");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("Priya@2026");
        tapButton(change, "Change Password");
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        MainActivity main = next(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
        assertTrue(change.isFinishing());
    }

    @Test
    public void resetClearsTheStoredDataButKeepsTheAddress() {
        LoginActivity login = signInScreen();
        typeCredentials(login, "anita", "Anita@123");
        SharedPreferences sh = app.getSharedPreferences("configurations", 0);
        // At sign-in, the name returned by the server is saved under "name" in the
        // "configurations" preferences.
        assertEquals("Anita Sharma", sh.getString("name", null));

        // Lets pending work from the sign-in run for 100 ms before the reset.
        idleFor(100);
        login.onOptionsItemSelected(menuItem(login, R.id.reset));
        assertNull(sh.getString("name", null));
        assertNull(sh.getString("password", null));
        assertEquals("http://" + address(), sh.getString("url", null));
        assertEquals("", ((EditText) login.findViewById(R.id.etUsername)).getText().toString());
    }

    @Test
    public void forgotPasswordOpensTheServersResetPage() {
        tapButton(signInScreen(), "Forgot Password?");
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("Reset Password", page.getSupportActionBar().getTitle());
        String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix up to the start of the query is compared, and the loaded URL is used as
        // the failure message.
        assertTrue(loaded, loaded.startsWith("http://" + address() + "/page/forgot-password?"));
    }
}
