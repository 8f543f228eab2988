/*
 * Robolectric tests of sign-up as reached from the login screen. Every case goes through signUp,
 * which starts a fresh LoginActivity, follows its sign-up button into RegistrationActivity and
 * submits the three fields. A successful registration must finish the screen with the
 * Registration_done toast and let the same credentials log in and store an apikey preference.
 * Blank fields give toasts, and a username already taken gives an alert while the screen stays
 * open.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    @Rule
    public final Harness harness = new Harness();

    private static RegistrationActivity signUp(String username, String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.sign_up_button).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is checked for its target and then used to build RegistrationActivity by hand.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());

        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Returns right after the click, so callers must wait for any outcome that arrives later.
        activity.findViewById(R.id.sign_up_button).performClick();
        return activity;
    }

    @Test
    public void aNewUserRegistersAndThenLogsIn() throws Exception {
        RegistrationActivity activity = signUp("carol", "carol@example.com", "secret3");
        Harness.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.Registration_done), ShadowToast.getTextOfLatestToast());

        // Logging in with the new credentials shows that the registration was stored, not just
        // acknowledged.
        LoginActivity login = LoginActivityTest.logIn("carol", "secret3");
        Harness.waitUntil(login::isFinishing);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).contains("apikey"));
    }

    @Test
    public void emptyFieldsShowToastsAndATakenUsernameAnAlert() throws Exception {
        RegistrationActivity activity = signUp("", "dan@example.com", "pw");
        assertEquals(activity.getString(R.string.Input_username), ShadowToast.getTextOfLatestToast());
        signUp("dan", "", "pw");
        assertEquals(activity.getString(R.string.Input_email), ShadowToast.getTextOfLatestToast());
        signUp("dan", "dan@example.com", "");
        assertEquals(activity.getString(R.string.Input_email), ShadowToast.getTextOfLatestToast());
        // The blank-field checks only show toasts, so no dialog may have appeared yet.
        assertNull(ShadowDialog.getLatestDialog());

        activity = signUp("alice", "alice@example.com", "pw");
        // alice is expected to be registered already, so this attempt must be refused with an
        // alert that appears later, and the screen must stay open.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(activity.getString(R.string.error_registration),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
