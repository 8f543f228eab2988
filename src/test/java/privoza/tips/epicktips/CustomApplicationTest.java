/*
 * Tests how the application loads its three id-to-name maps in the background and keeps lists in a
 * timed cache. Failed loads are counted by the log lines under the CustomApplication tag. This
 * lets the first test show that loading stops after six failures even while the getters keep being
 * called. The second test hands a resources reply straight to the listener method. The third moves
 * the shadow clock across the expiry.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Resources;
import privoza.tips.epicktips.data.Tip;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {
    @Rule
    public final Harness harness = new Harness();

    private final CustomApplication application = (CustomApplication) RuntimeEnvironment.getApplication();

    /**
     * The tests treat each log line under this tag as one failed load.
     */
    private static int failures() {
        return ShadowLog.getLogsForTag("CustomApplication").size();
    }

    @Test
    public void loadsTheMapsOnDemandAndGivesUpAfterSixFailures() throws Exception {
        // Waits for a load that succeeded against the backend started by the rule.
        Harness.waitUntil(() -> !application.getBookies().isEmpty());
        int before = failures();
        assertEquals("Bet One", application.getBookies().get("1"));
        assertEquals("Spain", application.getCountries().get("1"));
        assertEquals("Tennis", application.getSports().get("2"));

        Harness.stopBackend();
        // With the backend gone, each call may retry, until the count has grown by exactly six.
        Harness.waitUntil(() -> application.getSports() != null && failures() == before + 6);
        // Twenty more calls, with looper time and real time moving, must not start a seventh
        // attempt.
        for (int i = 0; i < 20; i++) {
            application.getSports();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(before + 6, failures());
    }

    @Test
    public void aBadMapKeepsItAndTheMapsAfterIt() throws Exception {
        Harness.waitUntil(() -> !application.getBookies().isEmpty());
        // Bookies and sports hold valid JSON text, while countries does not.
        Resources bad = new Gson().fromJson("{'data': {'bookies': '{\"1\": \"B\"}', 'countries': 'not json', 'sports': '{}'}}", Resources.class);
        application.onRequestFinished(Request.Action.RESOURCES, bad, null);
        // The map before the bad one takes the new value. The bad one and the one after it keep
        // the values from the earlier good load.
        assertEquals("B", application.getBookies().get("1"));
        assertEquals("Spain", application.getCountries().get("1"));
        assertEquals("Tennis", application.getSports().get("2"));
    }

    @Test
    @Config(instrumentedPackages = "privoza.tips.epicktips")
    public void cachedListsExpireAfterThirtySecondsAndEmptyOnesCountAsMissing() {
        Tip tip = new Gson().fromJson("{}", Tip.class);
        application.updateTipsInCache(Collections.singletonList(tip));
        // At 29 seconds the list is still served. One more second makes it expired.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        assertEquals(Collections.singletonList(tip), application.getTipsFromCache());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(application.getTipsFromCache());

        // An empty list is stored but read back as null, just like no entry.
        application.updateTipstersInCache(Collections.emptyList(), true);
        assertNull(application.getTipstersFromCache(true));
        application.updateNoticesInCache(Collections.emptyList());
        assertNull(application.getNoticesFromCache());
    }
}
