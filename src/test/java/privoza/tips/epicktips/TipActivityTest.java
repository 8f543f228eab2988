/*
 * Robolectric tests of the tip detail screen, opened with a tip_id extra while logged in as alice.
 * They check the fields and image of a loaded tip, the bookie link and up navigation. They also
 * check that following a tip clears the application's cached tips and stays followed when the tip
 * is opened again, and that the screen closes when there is no id or the tip cannot be loaded.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.melvebex.android.volley.LruImageCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import privoza.tips.epicktips.data.Tip;

@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {
    @Rule
    public final Harness harness = new Harness();

    @Before
    public void logIn() {
        Harness.logInAsAlice();
    }

    private static TipActivity open(String tipId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class);
        // A null id leaves the extra out entirely, because putExtra with a null value would still
        // add the key.
        return Robolectric.buildActivity(TipActivity.class, tipId == null ? intent : intent.putExtra("tip_id", tipId)).setup().get();
    }

    private static String text(TipActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTipWithItsImageAndLinks() throws Exception {
        TipActivity activity = open("1");
        // The tip is shown only after it loads, so the test waits on the event label before
        // reading any field.
        Harness.waitUntil(() -> text(activity, R.id.eventLabel).equals("Arsenal - Chelsea"));
        assertEquals("kingpicks", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Premier League", text(activity, R.id.competitionLabel));
        assertEquals("Over 2.5 goals", text(activity, R.id.pickLabel));
        assertEquals("1.85", text(activity, R.id.quotaLabel));
        assertEquals("3", text(activity, R.id.stakeLabel));
        assertEquals("Bet One", text(activity, R.id.bookieLabel));
        assertEquals("Both sides score freely at home.", text(activity, R.id.descriptionLabel));
        // The date is shown reformatted rather than as the raw string, but it still contains the
        // year.
        assertNotEquals("2015-06-20 20:45:00", text(activity, R.id.dateLabel));
        assertTrue(text(activity, R.id.dateLabel).contains("2015"));
        assertEquals(R.drawable.ic_football, shadowOf(((ImageView) activity.findViewById(R.id.sportIcon)).getDrawable()).getCreatedFromResId());

        NetworkImageView image = (NetworkImageView) activity.findViewById(R.id.image);
        Harness.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // Rebuilds Volley's ImageLoader cache key, which puts the view's width, height and scale
        // type ordinal in front of the image URL. Here the URL is the epicktips.images system
        // property plus /img/tips/1.png.
        String key = "#W" + image.getWidth() + "#H" + image.getHeight() + "#S" + image.getScaleType().ordinal()
                + System.getProperty("epicktips.images") + "/img/tips/1.png";
        // A separately built cache with the same arguments must hold the bitmap under that key.
        assertNotNull(new LruImageCache(activity, "PrivozaTips", 16, 512).getBitmap(key));

        activity.findViewById(R.id.webLink).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://betone.example/", browser.getDataString());

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void followingDisablesTheButtonDropsCachedTipsAndSticks() throws Exception {
        CustomApplication application = (CustomApplication) RuntimeEnvironment.getApplication();
        // Seeds the cache with one empty tip so that the follow click can be seen to clear it.
        application.updateTipsInCache(Collections.singletonList(new Gson().fromJson("{}", Tip.class)));
        TipActivity activity = open("3");
        Button follow = (Button) activity.findViewById(R.id.followButton);
        Harness.waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // The cache is already cleared when the click returns, while the disabled button is only
        // awaited.
        assertNull(application.getTipsFromCache());
        Harness.waitUntil(() -> !follow.isEnabled());

        TipActivity again = open("3");
        Harness.waitUntil(() -> text(again, R.id.eventLabel).equals("Warriors - Cavaliers"));
        // Reopening takes the follow state from the reloaded tip, and a followed tip shows no
        // follow button.
        assertEquals(View.GONE, again.findViewById(R.id.followButton).getVisibility());
    }

    @Test
    public void closesWithoutATipIdOrWhenTheTipIsRefused() throws Exception {
        // Without a tip_id the screen finishes during setup, so no wait is needed.
        assertTrue(open(null).isFinishing());
        TipActivity activity = open("99");
        // Tip 99 is expected to be refused, which shows the try-again toast and finishes the
        // screen.
        Harness.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.error_try_again_later), ShadowToast.getTextOfLatestToast());
    }
}
