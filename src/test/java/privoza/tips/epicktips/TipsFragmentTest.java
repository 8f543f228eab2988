/*
 * Robolectric tests of the tips list on the main screen, opened as alice. shownTips waits for the
 * container to hold a TipsFragment whose list has groups, and groups and startedTipId read the
 * expandable list back. The tests cover the default grouping, row contents and layouts, and
 * regrouping from the toolbar menu. They also check that the choice is stored in the tips_category
 * preference and applied to a newly created fragment, and cover reload and refresh, including the
 * error toast when the backend is stopped.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TipsFragmentTest {
    private MainActivity activity;

    @Rule
    public final Harness harness = new Harness();

    @Before
    public void setUp() throws Exception {
        activity = Harness.openMainAsAlice();
    }

    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TipsFragment shownTips() throws Exception {
        // The fragment and its data appear after the triggering call returns, so all three
        // conditions are polled together.
        Harness.waitUntil(() -> current() instanceof TipsFragment && ((TipsFragment) current()).getView() != null
                && !groups((TipsFragment) current()).isEmpty());
        return (TipsFragment) current();
    }

    private static ExpandableListView list(TipsFragment fragment) {
        return fragment.getView().findViewById(R.id.listView);
    }

    private static List<String> groups(TipsFragment fragment) {
        ExpandableListAdapter adapter = list(fragment).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        // The adapter is null until data has been set, which gives an empty list.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            groups.add(adapter.getGroup(g) + "/" + adapter.getChildrenCount(g));
        }
        return groups;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String startedTipId(ExpandableListView listView, int position) {
        // Idling the main looper lets the list lay out its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Positions count group headers as well as tips.
        listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("tip_id");
    }

    @Test
    public void groupsTipsRegroupsRemembersAndOpensThem() throws Exception {
        TipsFragment fragment = shownTips();
        assertEquals(Arrays.asList("2015-06-20/2", "2015-06-21/2", "2015-06-22/1"), groups(fragment));
        ExpandableListView listView = list(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        // With the groups expanded, child 0 is the 2015-06-20 header and child 1 its first tip.
        // Child 4 is the first tip under 2015-06-21, after header 3.
        View row = listView.getChildAt(1);
        assertEquals("Arsenal - Chelsea", text(row, R.id.eventLabel));
        assertEquals("kingpicks", text(row, R.id.tipsterLabel));
        assertEquals("2015-06-20 20:45:00", text(row, R.id.dateLabel));
        assertEquals("@1.85", text(row, R.id.quotaLabel));
        assertEquals("Stk 3", text(row, R.id.stakeLabel));
        // The row's tag holds the layout it was inflated from, which tells a followed tip's row
        // from an ordinary one.
        assertEquals(R.layout.cell_tip, row.getTag());
        assertEquals(R.layout.cell_tip_followed, listView.getChildAt(4).getTag());
        assertEquals("1", startedTipId(listView, 1));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Choosing Sport regroups this same fragment's list and stores the choice at once, with no
        // wait.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.categorySport, 0));
        List<String> bySport = Arrays.asList("Basketball/1", "Chess/1", "Football/1", "Ice hockey/1", "Tennis/1");
        assertEquals(bySport, groups(fragment));
        assertEquals("Sport", activity.getPreferences(Context.MODE_PRIVATE).getString("tips_category", null));
        // Position 1 is now the only tip under Basketball.
        assertEquals("3", startedTipId(listView, 1));

        Harness.clickSection(activity, 0);
        Harness.waitUntil(() -> current() != fragment);
        // The fragment newly opened from section 0 starts grouped by sport, so the stored choice
        // is read back.
        assertEquals(bySport, groups(shownTips()));
    }

    @Test
    public void refreshQueriesAgainAndEmptyLabelReloads() throws Exception {
        TipsFragment first = shownTips();
        // Tapping the empty label replaces the fragment with a new one.
        first.getView().findViewById(R.id.emptyLabel).performClick();
        Harness.waitUntil(() -> current() != first);
        TipsFragment second = shownTips();
        assertEquals("Picks", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3, groups(second).size());
        // A successful reload shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        Harness.stopBackend();
        // A refresh must query the server again, so with the backend stopped it ends in the
        // try-again toast.
        second.onRefresh();
        String tryAgain = activity.getString(R.string.error_try_again_later);
        Harness.waitUntil(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sortingBeforeAnyTipsLoadedIsRemembered() throws Exception {
        TipsFragment first = shownTips();
        Harness.stopBackend();
        ((CustomApplication) activity.getApplication()).invalidateTips();
        // The application's tips were invalidated and the backend stopped, so this reload is
        // expected to fail.
        first.getView().findViewById(R.id.emptyLabel).performClick();
        String tryAgain = activity.getString(R.string.error_try_again_later);
        Harness.waitUntil(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The category is still stored when there are no tips to regroup.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.categorySport, 0));
        assertEquals("Sport", activity.getPreferences(Context.MODE_PRIVATE).getString("tips_category", null));
    }
}
