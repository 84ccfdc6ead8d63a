/*
 * Exercises sign-in, forgot password and the forced password reset against the test's server.
 * signIn() returns the intent that the login screen started. Each test checks that intent's class
 * and, where the flow goes on, builds the next activity from it. Validation messages are read with
 * alert() straight after a tap, while server replies are awaited with waitFor. Bob's temporary
 * password leads to ResetPasswordActivity rather than home.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.quanelin.fitness.activities.ForgotPasswordActivity;
import com.quanelin.fitness.activities.LoginActivity;
import com.quanelin.fitness.activities.MainActivity;
import com.quanelin.fitness.activities.ResetPasswordActivity;
import com.quanelin.fitness.utils.UtilsNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J1 sign-in, J2 forgot password, J3 reset password. */
public class LoginTest extends ScreenTest {


    @Test
    public void signInOpensHomeWithTheMarkedFacilityAndStoresTheSession() {
        LoginActivity login = loginScreen();
        Spinner facility = (Spinner) login.findViewById(R.id.spinner_method);
        // The facility spinner already shows Riverside Club before anything is typed.
        assertEquals("Riverside Club", facility.getSelectedItem());

        Intent home = signIn(login, "ann@example.com", "secret1");

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A successful sign-in stores the member id, the server address the app used and the
        // access code, then closes the login screen.
        assertEquals("1001", UtilsNew.getPreferenceString(login, "UserId", ""));
        assertEquals(server.url(), UtilsNew.getPreferenceString(login, "url", ""));
        assertEquals("AC1001", UtilsNew.getPreferenceString(login, "AccessCode", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInRulesEmptyFieldsAndWrongPassword() {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.username)).setText("   ");
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter a valid Email/Username.", alert());

        ((EditText) login.findViewById(R.id.username)).setText("ann@example.com");
        login.findViewById(R.id.login).performClick();
        // With a username but no password, the password rule is the next to fail.
        assertEquals("Please enter a valid Password.", alert());

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password is refused only after a server round trip, so the alert is awaited, and
        // no screen is started.
        waitFor(() -> alert().equals("Invalid Username or Password."));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgot_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The forgot screen is built from the intent that login fired.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();

        ((EditText) forgot.findViewById(R.id.con_email)).setText("nobody@example.com");
        forgot.findViewById(R.id.send_confirmation).performClick();
        // An unknown address gets the not-found message in an alert, and the screen stays open for
        // another try.
        waitFor(() -> alert().equals("No member found with that Email/Username."));

        ((EditText) forgot.findViewById(R.id.con_email)).setText("ann@example.com");
        forgot.findViewById(R.id.send_confirmation).performClick();
        // A known address gets the reset-link message, and tapping its positive button closes the
        // screen.
        waitFor(() -> alert().startsWith("A link to reset your password"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forcedResetSetsTheNewPassword() {
        Intent intent = signIn(loginScreen(), "bob@example.com", "temp1234");
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();

        ((EditText) reset.findViewById(R.id.password_old)).setText("newpass99");
        ((EditText) reset.findViewById(R.id.new_password)).setText("newpass98");
        reset.findViewById(R.id.submit_passw).performClick();
        // The two fields must match, so newpass98 against newpass99 is refused.
        waitFor(() -> alert().equals("New Password and Confirm New Password do not match."));

        ((EditText) reset.findViewById(R.id.new_password)).setText("newpass99");
        reset.findViewById(R.id.submit_passw).performClick();
        // A matching pair is sent off, and the wait ends once the reset screen starts another
        // activity, which must be login.
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // Signing in again with the new password reaches home, which shows the server kept the
        // change.
        Intent home = signIn(loginScreen(), "bob@example.com", "newpass99");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void resetPasswordRules() {
        // Built with no intent, since every case here is refused before anything is sent.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        EditText first = (EditText) reset.findViewById(R.id.password_old);
        EditText second = (EditText) reset.findViewById(R.id.new_password);
        // Each row holds the first field, the second field and the expected message. "abc1234" has
        // 7 characters and the 25-character string exceeds 24, so both fail the 8 to 24 rule.
        // "abcdefgh" fails the digit rule and "ABC12345" fails the letter rule. In each of the
        // last four rows the two fields differ, yet these messages win, so these rules run before
        // the match check.
        String[][] cases = {
                {"", "abc12345", "Please enter a New Password."},
                {"abc12345", "", "Please enter a Confirm New Password."},
                {"abc1234", "abc12345", "Password must be 8 to 24 characters long."},
                {"abt60433lti66405lgt18806p", "abc12345", "Password must be 8 to 24 characters long."},
                {"abcdefgh", "abc12345", "Password must contain atleast 1 digit."},
                {"ABC12345", "abc12345", "Password must contain atleast 1 alphabet."},
        };
        for (String[] c : cases) {
            first.setText(c[0]);
            second.setText(c[1]);
            reset.findViewById(R.id.submit_passw).performClick();
            // The message names the pair, so a failure shows which row broke.
            assertEquals(c[0] + "/" + c[1], c[2], alert());
        }
        // None of the rows gets far enough to open another screen.
        assertEquals(null, shadowOf(reset).getNextStartedActivity());
    }
}
