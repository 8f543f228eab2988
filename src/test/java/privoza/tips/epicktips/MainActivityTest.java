/*
 * Opens the main screen as the seeded user and walks the drawer. After each move it checks which
 * fragment fills the container, the action bar title and the toolbar colour. It also checks that
 * the registration service was started and that an intent flagged as a notice opens on the
 * messages.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Harness harness = new Harness();

    @Before
    public void logIn() {
        Harness.logInAsAlice();
    }

    /** The section shown, once its load is over: a section left while loading would crash. */
    private static Fragment shown(MainActivity activity) throws InterruptedException {
        // Runs the pending fragment transaction before looking for a loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The section counts as loaded once no dialog is showing.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void assertSection(MainActivity activity, Class<?> fragment, int title, int toolbarColor) throws InterruptedException {
        assertEquals(fragment, shown(activity).getClass());
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle().toString());
        // Reads the colour from the toolbar background, which must be a ColorDrawable once a
        // section has set it.
        assertEquals(ContextCompat.getColor(activity, toolbarColor), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void opensOnPicksMovesBetweenSectionsAndStartsDeviceRegistration() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertSection(activity, TipsFragment.class, R.string.Picks, R.color.colorPrimary);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ListView navigation = (ListView) activity.findViewById(R.id.navigation);
        // A null view is enough, because the click listener uses only the position.
        navigation.performItemClick(null, 2, 2);
        // The premium row ends up titled Tipsters, not with its drawer label, and with the premium
        // toolbar colour.
        assertSection(activity, TipstersFragment.class, R.string.Tipsters, R.color.colorPremium);
        assertTrue(shown(activity).getArguments().getBoolean("premium"));
        navigation.performItemClick(null, 1, 1);
        // Going back to the plain row must restore the primary colour.
        assertSection(activity, TipstersFragment.class, R.string.Tipsters, R.color.colorPrimary);
        assertFalse(shown(activity).getArguments().getBoolean("premium"));
        navigation.performItemClick(null, 3, 3);
        assertSection(activity, NoticesFragment.class, R.string.Messages, R.color.colorPrimary);
        navigation.performItemClick(null, 0, 0);
        assertSection(activity, TipsFragment.class, R.string.Picks, R.color.colorPrimary);
    }

    @Test
    public void aNoticeNotificationOpensTheMessages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification", "notice");
        // setup runs create, start and resume with this intent, as a tap on a notice notification
        // does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertSection(activity, NoticesFragment.class, R.string.Messages, R.color.colorPrimary);
    }
}
