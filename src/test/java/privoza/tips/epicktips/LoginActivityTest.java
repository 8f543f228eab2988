/*
 * Drives the login screen against the backend. With an apikey already stored, it skips straight to
 * the main screen. A good login stores the returned apikey, opens the main screen and sends the
 * stored device token for that user. Wrong credentials raise an alert and store nothing. Empty
 * fields or no network show a toast without sending any request.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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
public class LoginActivityTest {
    @Rule
    public final Harness harness = new Harness();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Fills and submits the form on a fresh activity, returning before any reply arrives.
     */
    static LoginActivity logIn(String username, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.log_in_button).performClick();
        return activity;
    }

    @Test
    public void opensTheFormOrTheMainScreenWhenAnApikeyIsStored() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(activity.isFinishing());
        // With no stored apikey the form stays up and nothing else is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second activity created after storing a key must finish at once and open the main
        // screen.
        prefs.edit().putString("apikey", "stored").commit();
        activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsInAndSendsTheStoredDeviceToken() throws Exception {
        prefs.edit().putString("device_id", "device-1").commit();
        // Spaces around the username still log in, so the screen trims it before sending.
        LoginActivity activity = logIn(" alice ", "secret1");
        Harness.waitUntil(activity::isFinishing);
        assertEquals(Harness.ALICE, prefs.getString("apikey", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The token is sent after login, possibly after the screen has finished, so it is polled
        // for on its own.
        Harness.waitUntil(() -> "device-1".equals(Harness.backend.deviceOf("alice")));
    }

    @Test
    public void badCredentialsShowAnAlert() throws Exception {
        LoginActivity activity = logIn("alice", "wrong");
        // Replies arrive on another thread, so the alert is polled for.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_invalid_username_password), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(prefs.contains("apikey"));
    }

    @Test
    public void emptyFieldsAndNoNetworkShowToastsWithoutARequest() {
        // A username of only spaces counts as empty.
        LoginActivity activity = logIn("  ", "secret1");
        assertEquals(activity.getString(R.string.Input_username), ShadowToast.getTextOfLatestToast());
        // An empty password reports Input_email, the same text as an empty email.
        logIn("alice", "");
        assertEquals(activity.getString(R.string.Input_email), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn("alice", "secret1");
        assertEquals(activity.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        // No dialog appeared, which the test takes as no request having started.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
