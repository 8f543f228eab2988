package privoza.tips.epicktips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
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
        ListView navigation = activity.findViewById(R.id.navigation);
        navigation.performItemClick(navigation.getChildAt(3), 3, 3);
        Harness.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NoticesFragment);
        fragment = (NoticesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        list = fragment.getView().findViewById(R.id.listView);
        waitForRows("kingpicks:1:grey", "tennisace:0", "grandmaster:0");
    }

    private List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            TextView name = holder.itemView.findViewById(R.id.tipsterLabel);
            boolean grey = name.getCurrentTextColor() == ContextCompat.getColor(activity, R.color.readed);
            rows.add(name.getText() + ":" + holder.getItemViewType() + (grey ? ":grey" : ""));
        }
        return rows;
    }

    private void waitForRows(String... expected) throws InterruptedException {
        Harness.waitUntil(() -> list.getAdapter() != null && rows().equals(Arrays.asList(expected)));
    }

    private AlertDialog openDialog(int row, String title) {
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

        openDialog(1, "tennisace").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows("kingpicks:1:grey", "tennisace:1:grey", "grandmaster:0");

        openDialog(2, "grandmaster").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForRows("kingpicks:1:grey", "tennisace:1:grey");
    }

    @Test
    public void pullToRefreshQueriesAgain() throws Exception {
        assertNull(ShadowToast.getTextOfLatestToast());
        Harness.stopBackend();
        fragment.onRefresh();
        String tryAgain = activity.getString(R.string.error_try_again_later);
        Harness.waitUntil(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
