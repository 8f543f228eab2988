/*
 * Checks how TipsAdapter groups the same three tips under each Category, without any server, by
 * reading back group keys and child tip ids.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import privoza.tips.epicktips.data.Tip;

@RunWith(RobolectricTestRunner.class)
public class TipsAdapterTest {
    /**
     * Single quotes work because Gson parses leniently. The values are chosen so that each
     * category splits the tips differently.
     */
    private static final String TIPS = "["
            + "{'Tip': {'id': '1', 'event': 'b', 'visits': '9', 'fecha': '2015-06-21 10:00:00', 'created': '2015-06-02 10:00:00'}, 'Sport': {'sport': 'tennis'}, 'User': {'username': 'Zed'}},"
            + "{'Tip': {'id': '2', 'event': 'A', 'visits': '100', 'fecha': '2015-06-20 23:00:00', 'created': '2015-06-01 10:00:00'}, 'Sport': {'sport': 'Football'}, 'User': {'username': 'amy'}},"
            + "{'Tip': {'id': '3', 'event': 'b', 'visits': '20', 'fecha': '2015-06-21 08:00:00', 'created': '2015-06-02 11:00:00'}, 'Sport': {'sport': 'tennis'}, 'User': {'username': 'amy'}}]";

    private static List<String> groups(TipsAdapter adapter) {
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group becomes its key, a colon and its children's ids in order, so
            // "2015-06-21:13" holds tips 1 and 3.
            StringBuilder group = new StringBuilder((String) adapter.getGroup(i)).append(':');
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                group.append(((Tip) adapter.getChild(i, j)).Tip.id);
            }
            groups.add(group.toString());
        }
        return groups;
    }

    @Test
    public void groupsByEachCategoryUnderKeysSortedIgnoringCase() {
        List<Tip> tips = new Gson().fromJson(TIPS, new TypeToken<List<Tip>>() {}.getType());
        TipsAdapter adapter = new TipsAdapter(RuntimeEnvironment.getApplication());
        adapter.loadData(tips);
        // The default grouping is the date part of fecha. Tip 1 (10:00) stays ahead of tip 3
        // (08:00), so children are not reordered by time.
        assertEquals(Arrays.asList("2015-06-20:2", "2015-06-21:13"), groups(adapter));
        adapter.sort(TipsAdapter.Category.Creation);
        assertEquals(Arrays.asList("2015-06-01:2", "2015-06-02:13"), groups(adapter));
        adapter.sort(TipsAdapter.Category.Event);
        assertEquals(Arrays.asList("A:2", "b:13"), groups(adapter));
        adapter.sort(TipsAdapter.Category.Sport);
        assertEquals(Arrays.asList("Football:2", "tennis:13"), groups(adapter));
        adapter.sort(TipsAdapter.Category.Tipster);
        // Zed sorts after amy, so key order ignores case; a plain comparison would put the
        // uppercase Z first.
        assertEquals(Arrays.asList("amy:23", "Zed:1"), groups(adapter));
        adapter.sort(TipsAdapter.Category.Popularity);
        // Popularity keys are the visits values, which come out here as 100, 20, 9.
        assertEquals(Arrays.asList("100:2", "20:3", "9:1"), groups(adapter));

        // Reloading replaces the data and keeps the last chosen category, so the single tip is
        // keyed by its visits.
        adapter.loadData(tips.subList(0, 1));
        assertEquals(Arrays.asList("9:1"), groups(adapter));
    }
}
