/*
 * Shows the tips in an expandable list, fed either from the application's cache or from a TIPS
 * request, and lets the user regroup them from the options menu. requestData chooses between the
 * cache and the network and uses requestingData so that only one fetch runs at a time.
 * onRequestFinished stores fresh tips in the cache, hands them to loadData and sets an expiry one
 * minute ahead. loadData creates the TipsAdapter on first use with the category saved in the
 * activity's preferences, then expands every group.
 */
package privoza.tips.epicktips;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvebex.utils.Device;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Response;
import privoza.tips.epicktips.api.response.TipIndex;
import privoza.tips.epicktips.data.Tip;

import java.util.Date;
import java.util.List;

public class TipsFragment extends FragmentPrototype implements SwipeRefreshLayout.OnRefreshListener, Request.Listener, ExpandableListView.OnChildClickListener {
    private static final String TAG = TipsFragment.class.getSimpleName();

    private ExpandableListView listView;
    private TextView emptyLabel;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set only while a network request runs; onRequestFinished dismisses it and clears the field.
     */
    @Nullable
    private ProgressDialog progressDialog;
    /**
     * One minute after the last successful response; it starts as the construction time, so it
     * already lies in the past at the first onResume.
     */
    @NonNull
    private Date expirationDate = new Date();

    /**
     * True from the start of requestData until the cache answers or onRequestFinished runs;
     * requestData does nothing while it is set.
     */
    private boolean requestingData = false;

    @NonNull
    public static Fragment newInstance() {
        final Fragment fragment = new TipsFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_SECTION_TITLE, R.string.Picks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework calls neither onCreateOptionsMenu nor onOptionsItemSelected
        // for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.tips, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((MainActivity)this.getActivity()).setToolbarPremiumMode(false);

        final View rootView = inflater.inflate(R.layout.fragment_tips, container, false);

        this.emptyLabel = (TextView)rootView.findViewById(R.id.emptyLabel);
        // Tapping the empty label swaps in a new instance of this fragment, whose onCreateView
        // tries loading again.
        this.emptyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((MainActivity)TipsFragment.this.getActivity()).switchFragment(TipsFragment.newInstance(), TipsFragment.this.getString(R.string.Picks));
            }
        });

        this.swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        this.listView = (ExpandableListView)rootView.findViewById(R.id.listView);
        this.listView.setOnChildClickListener(this);

        // With no network the load is skipped entirely, even when the cache holds tips; otherwise
        // requestData(false) may answer from the cache.
        if (Device.isNetworkUnavailable(this.getContext())) {
            Toast.makeText(this.getActivity(), R.string.error_no_network, Toast.LENGTH_LONG).show();
            this.swipeRefreshLayout.setRefreshing(false);
        }
        else {
            this.requestData(false);
        }

        return rootView;
    }

    /**
     * Saves the category in the activity's private preferences so loadData restores it next time.
     * Groups are expanded again because sort rebuilds them. Before the first loadData there is no
     * adapter yet, so only the category is saved.
     */
    private void update(final TipsAdapter.Category category) {
        final TipsAdapter adapter = (TipsAdapter)this.listView.getExpandableListAdapter();
        this.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putString("tips_category", category.name()).apply();
        if (adapter == null) {
            return;
        }
        adapter.sort(category);
        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            this.listView.expandGroup(i, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final @NonNull MenuItem item) {
        boolean handled = false;
        // Any item in the filter group counts as handled, even one whose id matches no case; all
        // other items go to the superclass.
        if (item.getGroupId() == R.id.categoriesFilterGroup) {
            switch (item.getItemId()) {
                case R.id.categoryTipster: {
                    this.update(TipsAdapter.Category.Tipster);
                    break;
                }
                case R.id.categoryCreation: {
                    this.update(TipsAdapter.Category.Creation);
                    break;
                }
                case R.id.categoryDate: {
                    this.update(TipsAdapter.Category.Date);
                    break;
                }
                case R.id.categorySport: {
                    this.update(TipsAdapter.Category.Sport);
                    break;
                }
                case R.id.categoryEvent: {
                    this.update(TipsAdapter.Category.Event);
                    break;
                }
                default: {
                    break;
                }
            }
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Without forceNewRequest the application's cache is tried first, and when it returns a list
     * the data loads at once and the flag is cleared before returning. On the network path the
     * flag stays set until onRequestFinished.
     */
    private void requestData(final boolean forceNewRequest) {
        if (!this.requestingData) {
            this.requestingData = true;

            if (!forceNewRequest) {
                final CustomApplication application = (CustomApplication)this.getActivity().getApplication();
                final List<Tip> tips = application.getTipsFromCache();
                if (tips != null) {
                    this.loadData(tips);
                    this.requestingData = false;
                    return;
                }
            }

            // The dialog stays up until onRequestFinished dismisses it.
            this.progressDialog = ProgressDialog.show(this.getActivity(), null, this.getString(R.string.message_loading_tips), true);

            // The API key is read from the default shared preferences, a separate store from the
            // activity preferences that hold tips_category.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            final String apikey = sharedPreferences.getString("apikey", "");

            final Request request = new Request.Builder().setAction(Request.Action.TIPS).setBodyParam("apikey", apikey).setListener(this).build();
            request.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // expirationDate lies after now only within a minute of a successful response. If tips
        // loaded at time t, a resume at t+30 s forces a new request and one at t+90 s uses the
        // cache. A forced call made while a request runs is still ignored by requestData.
        if (this.expirationDate.after(new Date())) {
            this.requestData(true);
        }
        else if (!this.requestingData) {
            this.requestData(false);
        }
    }

    @Override
    public void onRefresh() {
        if (Device.isNetworkUnavailable(this.getContext())) {
            Toast.makeText(this.getActivity(), R.string.error_no_network, Toast.LENGTH_LONG).show();
            this.swipeRefreshLayout.setRefreshing(false);
        }
        else {
            // The swipe spinner is stopped at once in both branches, and the progress dialog shows
            // any network wait. A swipe made while a request already runs does nothing.
            this.requestData(true);
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRequestStarted(@NonNull final Request.Action action) {

    }

    /**
     * On first use the adapter is sorted by the saved category before adapter.loadData, because
     * sort stores the category that loadData then regroups by. A stored name that matches no
     * constant makes valueOf throw IllegalArgumentException. Groups are expanded after every load
     * because the adapter rebuilds them.
     */
    private void loadData(final @NonNull List<Tip> tips) {
        TipsAdapter adapter = (TipsAdapter) this.listView.getExpandableListAdapter();
        if (adapter == null) {
            adapter = new TipsAdapter(this.getActivity());
            this.listView.setAdapter(adapter);

            final String name = this.getActivity().getPreferences(Context.MODE_PRIVATE).getString("tips_category", TipsAdapter.Category.Date.name());
            final TipsAdapter.Category category = TipsAdapter.Category.valueOf(name);
            adapter.sort(category);
        }
        adapter.loadData(tips);
        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            this.listView.expandGroup(i, false);
        }

        // The empty label is shown only when the list passed in has no tips.
        this.emptyLabel.setVisibility(tips.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestFinished(@NonNull final Request.Action action, @Nullable final Response response, @Nullable final Exception error) {
        // The flag is cleared before the activity check, so a later request can start even if this
        // response is dropped.
        this.requestingData = false;
        // getActivity returns null once the fragment is detached; the response is then discarded,
        // but the spinner and dialog are still reset below.
        if (this.getActivity() != null) {
            if (response != null && response.isOk()) {
                final List<Tip> tips = ((TipIndex)response).tips;
                final CustomApplication application = (CustomApplication)this.getActivity().getApplication();
                application.updateTipsInCache(tips);
                this.loadData(tips);
                this.expirationDate = new Date();
                // 1000 * 60 ms is 60 000 ms, so onResume forces a fresh request during the minute
                // after this response.
                this.expirationDate.setTime(this.expirationDate.getTime() + 1000 * 60);
            }
            else {
                Toast.makeText(this.getActivity(), this.getString(R.string.error_try_again_later), Toast.LENGTH_LONG).show();
            }
        }

        this.swipeRefreshLayout.setRefreshing(false);
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public boolean onChildClick(final @NonNull ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
        // Opens TipActivity with the tip's id under "tip_id"; returning false reports the click as
        // not consumed.
        final Tip tip = (Tip)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

        final Intent intent = new Intent(this.getActivity(), TipActivity.class);
        intent.putExtra("tip_id", tip.Tip.id);
        this.startActivity(intent);

        return false;
    }
}
