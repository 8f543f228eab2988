/*
 * Shows the user's notices in a pull-to-refresh list, drawing them from the application's cache
 * when it has them and otherwise fetching a NOTICE_INDEX from the server with the stored apikey.
 * requestData is the single loading path: onCreateView, onResume and onRefresh call it, and every
 * server reply comes back through onRequestFinished, which caches the list, hands it to loadData
 * and sets expirationDate one minute ahead. Tapping a row opens a dialog whose buttons send
 * NOTICE_DELETE or NOTICE_VIEW, and their replies make onRequestFinished send a forced index
 * request, so the list is rebuilt after each change. progressDialog and the swipe spinner are the
 * loading state that onRequestFinished clears.
 */
package privoza.tips.epicktips;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvebex.utils.Device;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.NoticeIndex;
import privoza.tips.epicktips.api.response.Response;
import privoza.tips.epicktips.data.Notice;

import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener in three roles: for server replies, for the pull-to-refresh gesture,
 * and for row taps forwarded by the adapter.
 */
public class NoticesFragment extends FragmentPrototype implements
        Request.Listener,
        SwipeRefreshLayout.OnRefreshListener,
        NoticesRecyclerViewAdapter.OnListFragmentInteractionListener
{
    private static final String TAG = NoticesFragment.class.getSimpleName();

    // SwipeRefreshLayout variable
    private SwipeRefreshLayout swipeRefreshLayout;

    // Progress dialog
    @Nullable
    private ProgressDialog progressDialog;

    // TextView for empty list label
    private TextView emptyLabel;

    // List view
    private RecyclerView listView;

    /**
     * Time until which the last successful index counts as fresh. It starts at construction time,
     * so the first onResume finds it already past, and each successful NOTICE_INDEX reply moves it
     * one minute ahead.
     */
    @NonNull
    private Date expirationDate = new Date(); // Now

    public NoticesFragment() {
    }

    /**
     * Returns a new instance of this fragment.
     */
    @NonNull
    public static Fragment newInstance() {
        // The title resource goes in the arguments under ARG_SECTION_TITLE, so it survives when the
        // system recreates the fragment.
        Fragment fragment = new NoticesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_TITLE, R.string.Messages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, so the notices menu would not be
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // Add the new menu items to the menu.
        inflater.inflate(R.menu.notices, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Requires the host to be a MainActivity; any other host throws ClassCastException at this
        // cast.
        final MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarPremiumMode(false);

        View rootView = inflater.inflate(R.layout.fragment_notices, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // setting on refresh listener
        swipeRefreshLayout.setOnRefreshListener(this);

        // Empty list label
        emptyLabel = (TextView) rootView.findViewById(R.id.emptyLabel);

        // List view
        listView = (RecyclerView) rootView.findViewById(R.id.listView);

        // With no network only a toast is shown and the list stays empty; even a cached list is
        // not drawn, because the cache lookup lives inside requestData.
        if (Device.isNetworkUnavailable(getContext())) {

            Toast.makeText(getActivity(), R.string.error_no_network, Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);

        } else {

            // Request data
            requestData(false, false);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * forceNewRequest skips the cache and always asks the server. swipe means the pull spinner
     * already shows progress, so no modal dialog is opened. onCreateView and onResume pass (false,
     * false), onRefresh passes (true, true), and onRequestFinished passes (true, false) after a
     * delete or mark-as-read.
     */
    private void requestData(boolean forceNewRequest, boolean swipe) {

        if (!forceNewRequest) {
            // A non-null cached list is drawn at once and the spinner is stopped; no request is
            // sent and no dialog appears.
            CustomApplication application = (CustomApplication) getActivity().getApplication();
            List<Notice> notices = application.getNoticesFromCache();
            if (notices != null) {
                loadData(notices);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        }

        // Create a progress dialog
        if (!swipe) {
            // The indeterminate dialog is kept in the field so that the NOTICE_INDEX branch of
            // onRequestFinished can dismiss it.
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getString(R.string.message_loading_notices), true);
        }

        // Reading user api-key from preferences
        String apikey = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apikey", "");

        // Create request parameters
        Request request = new Request.Builder()
                .setAction(Request.Action.NOTICE_INDEX)
                .setBodyParam("apikey", apikey)
                .setListener(this)
                .build();

        // Execute request
        request.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only while the last index is under a minute old, and then through the cache
        // path. For example, after a successful reply at time t, expirationDate holds t + 60000
        // ms, so resuming at t + 30000 ms redraws the list, while resuming at t + 90000 ms does
        // nothing.
        if (!Device.isNetworkUnavailable(getContext()) && expirationDate.after(new Date())) {
            requestData(false, false);
        }
    }

    @Override
    public void onRefresh() {

        // Prevent refresh data when there is no network available.
        if (Device.isNetworkUnavailable(getContext())) {

            Toast.makeText(getActivity(), R.string.error_no_network, Toast.LENGTH_LONG).show();
            // Stops the spinner that the gesture started, since no reply will arrive to stop it.
            swipeRefreshLayout.setRefreshing(false);

        } else {

            // Request data
            requestData(true, true);
        }
    }

    /**
     * Nothing to do here: requestData opens the dialog itself, and requests sent from the row
     * dialog show no progress.
     */
    @Override
    public void onRequestStarted(@NonNull Request.Action action) {
    }

    /**
     * The first call creates the adapter, with this fragment as the row-tap listener; later calls
     * only swap the list inside that adapter.
     */
    private void loadData(@NonNull List<Notice> notices) {

        NoticesRecyclerViewAdapter adapter = (NoticesRecyclerViewAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new NoticesRecyclerViewAdapter(notices, this);
            listView.setAdapter(adapter);
        } else {
            adapter.loadData(notices);
        }

        // If list is empty show a label
        emptyLabel.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestFinished(@NonNull Request.Action action, @Nullable Response response, @Nullable Exception error) {

        // NOTICE_DELETE and NOTICE_VIEW return no list. Any action other than NOTICE_INDEX forces
        // a fresh index request, with the dialog, so the rows reflect the change, unless the
        // fragment was left meanwhile. That index request then ends in the branch below.
        if (action != Request.Action.NOTICE_INDEX) {
            if (getActivity() != null) {
                requestData(true, false);
            }
        } else {

            // Only a non-null, ok reply that arrives while the fragment is still attached is
            // cached and shown. The cast relies on NOTICE_INDEX replies being NoticeIndex objects.
            if (getActivity() != null && response != null && response.isOk()) {

                NoticeIndex index = (NoticeIndex) response;
                List<Notice> notices = index.notices;

                CustomApplication application = (CustomApplication) getActivity().getApplication();
                // The cache is updated before drawing, so a later requestData(false, ...) reads
                // this same list.
                application.updateNoticesInCache(notices);

                loadData(notices);

                // This is the freshness window that onResume checks: 60 * 1000 = 60000 ms added to
                // the current time.
                final int CACHE_LIFETIME = 60 * 1000; // 1 minute
                expirationDate = new Date();
                expirationDate.setTime(expirationDate.getTime() + CACHE_LIFETIME);

            } else if (getActivity() != null) {
                // Reached for a null response or one that is not ok, as long as the fragment is
                // still attached.
                Toast.makeText(getActivity(), getString(R.string.error_try_again_later), Toast.LENGTH_LONG).show();
            }
            // The spinner and dialog are cleared on success and failure alike, and also when the
            // fragment was left before the reply. progressDialog is null when the request came
            // from a swipe.
            swipeRefreshLayout.setRefreshing(false);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onListFragmentInteraction(final Notice notice) {

        // The dialog shows the notice's sender and text. Delete and Mark as read each send one
        // request with this notice's id and the stored apikey, and both replies arrive at
        // onRequestFinished, which then reloads the index.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(notice.Notice.username)
                .setMessage(notice.Notice.message)
                .setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reading user api-key from preferences
                        String apikey = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apikey", "");
                        Request request = new Request.Builder()
                                .setAction(Request.Action.NOTICE_DELETE)
                                .setBodyParam("apikey", apikey)
                                .setBodyParam("notice_id", notice.Notice.id)
                                .setListener(NoticesFragment.this)
                                .build();
                        request.execute();
                    }
                })
                .setPositiveButton(R.string.Mark_as_readed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reading user api-key from preferences
                        String apikey = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apikey", "");
                        Request request = new Request.Builder()
                                .setAction(Request.Action.NOTICE_VIEW)
                                .setBodyParam("apikey", apikey)
                                .setBodyParam("notice_id", notice.Notice.id)
                                .setListener(NoticesFragment.this)
                                .build();
                        request.execute();
                    }
                })
                .create();
        dialog.show();
    }
}
