/*
 * Starts and stops the backend around each test and gives tests shared helpers. They store the
 * seeded user's apikey, open the main screen logged in, tap drawer rows and poll for a condition.
 * The backend reference is static, so helpers and tests can reach it or stop it early. stopBackend
 * clears it, so the later call from after does nothing the second time.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * A test rule that runs a fresh backend stand-in during each test, on the port that the build's
 * settings point the app at; the Application's own start-up request, made before it, finds none.
 */
final class Harness extends ExternalResource {
    /** The apikey of the seeded user alice. */
    static final String ALICE = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    /**
     * Null between tests and after stopBackend.
     */
    static BackendStub backend;

    /** Stores alice's apikey, as her login would. */
    static void logInAsAlice() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("apikey", ALICE).commit();
    }

    static MainActivity openMainAsAlice() {
        logInAsAlice();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Picks a section in the main screen's drawer, as a tap on its row does. */
    static void clickSection(MainActivity activity, int section) {
        ListView navigation = activity.findViewById(R.id.navigation);
        // Passing the row's view, with its position also used as the id, matches what a real tap
        // hands to the click listener.
        navigation.performItemClick(navigation.getChildAt(section), section, section);
    }

    @Override
    protected void before() throws IOException {
        // The port is taken from the URI in the epicktips.backend system property.
        backend = BackendStub.start(URI.create(System.getProperty("epicktips.backend")).getPort());
    }

    @Override
    protected void after() {
        stopBackend();
    }

    static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Runs the main looper, with the clock moving, while the app's requests run on other threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms looper time plus 5 ms real sleep, so at least about five
        // seconds of wall time before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // Checks once more, so a condition met on the final round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
