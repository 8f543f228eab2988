/*
 * Runs RegistrationIntentService once for a logged-in alice and checks all of its effects: a
 * device_id preference, the SENT_TOKEN_TO_SERVER flag, a local REGISTRATION_COMPLETE broadcast,
 * and the same token held by the backend for alice.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    @Rule
    public final Harness harness = new Harness();

    @Test
    public void storesTheTokenSendsItAndBroadcastsCompletion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Harness.logInAsAlice();
        // A mutable holder is needed because the anonymous receiver can only capture effectively
        // final locals.
        AtomicBoolean completed = new AtomicBoolean();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.set(true);
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));

        // handleIntent runs the service's work directly on the test thread, so the preferences can
        // be read right after it.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(context, RegistrationIntentService.class)).handleIntent();
        String token = prefs.getString("device_id", null);
        assertNotNull(token);
        assertTrue(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        // The broadcast and the backend's copy of the token may land later, so both are polled in
        // one condition.
        Harness.waitUntil(() -> completed.get() && token.equals(Harness.backend.deviceOf("alice")));
    }
}
