package privoza.tips.epicktips;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Starts a fresh backend stand-in for each test on the port that the build's settings point the
 * app at, and runs the main looper while the app's requests run on other threads.
 */
final class Harness {
    static BackendStub backend;

    static void startBackend() throws IOException {
        stopBackend();
        backend = BackendStub.start(URI.create(System.getProperty("epicktips.backend")).getPort());
    }

    static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
