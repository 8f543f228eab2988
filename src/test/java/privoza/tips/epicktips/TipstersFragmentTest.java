/*
 * Robolectric tests of the tipster sections of the main screen, opened as alice: section 1 lists
 * free tipsters and section 2 premium ones. open switches the section, waits until the list's
 * adapter has the expected row count, then lets the rows be laid out. The tests check the yield
 * ordering and stat texts, the HTML banner, avatars with a default image, and the stats link
 * opened on a click. They also check that leaving the section before loading ends closes the
 * progress dialog.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tall h900dp screen lets every row be laid out at once, since usernames reads only the list's
 * laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TipstersFragmentTest {
    private MainActivity activity;

    @Rule
    public final Harness harness = new Harness();

    @Before
    public void setUp() throws Exception {
        activity = Harness.openMainAsAlice();
    }

    private ListView open(int section, int rows) throws Exception {
        Harness.clickSection(activity, section);
        Harness.waitUntil(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == rows);
        shadowOf(Looper.getMainLooper()).idle();
        return list();
    }

    private ListView list() {
        Object f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null until a TipstersFragment with a view is shown, so the wait in open never
        // dereferences a missing list.
        View root = f instanceof TipstersFragment ? ((TipstersFragment) f).getView() : null;
        return root == null ? null : root.findViewById(R.id.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> usernames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.username));
        }
        return names;
    }

    @Test
    public void listsFreeTipstersByYieldWithBannerAvatarsAndStatsLink() throws Exception {
        ListView list = open(1, 3);
        // Rows come ordered by yield, highest first, with 27.30% at the top and 3.80% last.
        assertEquals(Arrays.asList("hoopsguru", "kingpicks", "icecold"), usernames(list));
        View top = list.getChildAt(0);
        assertEquals("Units: 6.01", text(top, R.id.units));
        assertEquals("Yield: 27.30%", text(top, R.id.yield));
        assertEquals("Picks: 22", text(top, R.id.picks));
        assertEquals("Yield: 3.80%", text(list.getChildAt(2), R.id.yield));

        // The banner sits in the fragment layout two levels above the list, and its HTML is given
        // with loadData rather than a URL.
        WebView banner = ((View) list.getParent().getParent()).findViewById(R.id.bannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(shadowOf(banner).getLastLoadData().data.contains("<b>ePickTips</b>"));

        NetworkImageView avatar = top.findViewById(R.id.avatar);
        Harness.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
        // The third tipster has no image, so its avatar stays the default drawable.
        NetworkImageView noImage = list.getChildAt(2).findViewById(R.id.avatar);
        assertEquals(R.drawable.avatar_default, shadowOf(noImage.getDrawable()).getCreatedFromResId());

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The stats URL is built from the clicked tipster's username.
        assertEquals("http://sportsbets.example/tipster/hoopsguru/stats", intent.getDataString());
    }

    @Test
    public void premiumSectionListsPremiumTipsters() throws Exception {
        assertEquals(Arrays.asList("grandmaster", "tennisace"), usernames(open(2, 2)));
    }

    @Test
    public void leavingTheSectionMidLoadClosesTheDialog() throws Exception {
        Harness.clickSection(activity, 1);
        // Switching back at once leaves the tipsters load in flight, and its progress dialog must
        // still be dismissed.
        Harness.clickSection(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        Harness.waitUntil(() -> !loading.isShowing());
    }
}
