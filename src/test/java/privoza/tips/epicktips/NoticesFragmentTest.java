/*
 * Exercises the messages section against the notices the backend seeds for the logged-in user.
 * Each visible row becomes name:viewType, with :grey added when the name has the read colour, so
 * the whole list compares as one list of strings. Tapping a row opens a dialog: its positive
 * button marks the notice read and its negative button deletes it. Other tests refresh with the
 * backend stopped, or hold requests in a paused executor so the section can be left while replies
 * are pending.
 */
package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticesFragmentTest {
    private MainActivity activity;
    private NoticesFragment fragment;
    private RecyclerView list;

    @Rule
    public final Harness harness = new Harness();

    @Before
    public void setUp() throws Exception {
        activity = Harness.openMainAsAlice();
        // Row 3 of the drawer is the messages section.
        showSection(3);
        // Three notices are seeded, and only the first starts out read.
        waitForRows("kingpicks:1:grey", "tennisace:0", "grandmaster:0");
    }

    private void showSection(int section) throws InterruptedException {
        Harness.clickSection(activity, section);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the messages section has a list to pick up, while other sections are just switched
        // to.
        if (section == 3) {
            Harness.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NoticesFragment);
            fragment = (NoticesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            list = fragment.getView().findViewById(R.id.listView);
        }
    }

    private List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            TextView name = holder.itemView.findViewById(R.id.tipsterLabel);
            // A read notice shows its name in the readed colour.
            boolean grey = name.getCurrentTextColor() == ContextCompat.getColor(activity, R.color.readed);
            // For example, a read notice with view type 1 from kingpicks gives kingpicks:1:grey.
            rows.add(name.getText() + ":" + holder.getItemViewType() + (grey ? ":grey" : ""));
        }
        return rows;
    }

    private void waitForRows(String... expected) throws InterruptedException {
        // The adapter is set only after the first load, so it is checked before rows are read.
        Harness.waitUntil(() -> list.getAdapter() != null && rows().equals(Arrays.asList(expected)));
    }

    private AlertDialog openDialog(int row, String title) {
        // Clicking the row's view must show a dialog titled with that row's name.
        list.getChildAt(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void listsNoticesAndMarksAsReadOrDeletesFromTheDialog() throws Exception {
        assertEquals("Premium picks are open this week.",
                ((TextView) list.getChildAt(2).findViewById(R.id.messageLabel)).getText().toString());

        // Positive marks the notice read, so after the reload the row has view type 1 and is grey.
        openDialog(1, "tennisace").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows("kingpicks:1:grey", "tennisace:1:grey", "grandmaster:0");

        // Negative deletes the notice, so the row is gone after the reload.
        openDialog(2, "grandmaster").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForRows("kingpicks:1:grey", "tennisace:1:grey");
    }

    @Test
    public void pullToRefreshQueriesAgain() throws Exception {
        // No toast so far, so the one awaited below can only come from the refresh.
        assertNull(ShadowToast.getTextOfLatestToast());
        Harness.stopBackend();
        // With the backend stopped, the refresh fails, and the three rows already shown must stay.
        fragment.onRefresh();
        String tryAgain = activity.getString(R.string.error_try_again_later);
        Harness.waitUntil(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void markAsReadAndDeleteRepliesAreOk() throws Exception {
        List<Response> replies = new ArrayList<>();
        // Collects the replies directly, without any fragment, to check the backend's answer to
        // each action.
        Request.Listener listener = new Request.Listener() {
            public void onRequestStarted(Request.Action action) {
            }

            public void onRequestFinished(Request.Action action, Response response, Exception error) {
                replies.add(response);
            }
        };
        for (Request.Action action : Arrays.asList(Request.Action.NOTICE_VIEW, Request.Action.NOTICE_DELETE)) {
            new Request.Builder().setAction(action).setBodyParam("apikey", Harness.ALICE)
                    .setBodyParam("notice_id", "2").setListener(listener).build().execute();
        }
        Harness.waitUntil(() -> replies.size() == 2);
        assertTrue(replies.get(0).isOk() && replies.get(1).isOk());
    }

    @Test
    public void leavingBeforeRepliesNeitherCrashesNorLeavesTheDialogUp() throws Exception {
        // Requests queue here and run only on runAll, so the test decides when replies arrive.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        openDialog(1, "tennisace").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mark-read reply arrives and starts a reload, whose dialog is then showing.
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reloading = ShadowDialog.getLatestDialog();
        assertTrue(reloading.isShowing());
        // Leaves before the reload reply. Once that reply runs, its dialog must be gone.
        showSection(0);
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reloading.isShowing());

        // The delete path, left the same way before its reply. The test passes if nothing throws.
        showSection(3);
        openDialog(2, "grandmaster").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        showSection(0);
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resumingWithinAMinuteReloadsWhenTheCacheHasNothing() throws Exception {
        // The dialog from the load in setUp. After an empty list is put in the cache, resuming
        // must load again and show a new dialog.
        Dialog loaded = ShadowDialog.getLatestDialog();
        ((CustomApplication) activity.getApplication()).updateNoticesInCache(Collections.emptyList());
        fragment.onResume();
        Dialog reloading = ShadowDialog.getLatestDialog();
        assertNotSame(loaded, reloading);
        Harness.waitUntil(() -> !reloading.isShowing());
    }
}
