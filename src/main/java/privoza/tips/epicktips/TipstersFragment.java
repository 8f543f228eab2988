/*
 * Shows the free or premium tipster list in a pull-to-refresh list and opens a tipster's stats
 * page when a row is tapped. Data comes from the application's cache for the current mode when
 * present, and otherwise from a TIPSTERS request. The result of that request arrives in
 * onRequestFinished on the main thread, where it refreshes the cache, fills the adapter and sets a
 * one-minute expiry. The premium flag, list and refresh layout are set in onCreateView, so
 * requestData, onResume and onRequestFinished rely on the view having been created first. A
 * progress dialog covers non-swipe loads; swipes rely on the refresh spinner instead.
 */
package privoza.tips.epicktips;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvebex.utils.Device;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Response;
import privoza.tips.epicktips.api.response.TipsterIndex;
import privoza.tips.epicktips.data.Tipster;

import java.util.Date;
import java.util.List;

public class TipstersFragment extends FragmentPrototype implements SwipeRefreshLayout.OnRefreshListener, Request.Listener, AdapterView.OnItemClickListener {

    private static final String TAG = TipsFragment.class.getSimpleName();
    /**
     * Selects between the free and premium lists; read from the "premium" argument in onCreateView
     * and used both as the cache key and as the request's type parameter.
     */
    private boolean premium;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Non-null only while a non-swipe request is in flight; onRequestFinished dismisses it and
     * sets it back to null.
     */
    @Nullable
    private ProgressDialog progressDialog;
    /**
     * Time until which the last successful load counts as fresh, set to response time plus 60000
     * ms. It starts at construction time, so after(now) stays false until a response has arrived.
     */
    @NonNull
    private Date expirationDate = new Date();

    @NonNull
    public static Fragment newInstance(boolean premium) {
        final Fragment fragment = new TipstersFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_SECTION_TITLE, R.string.Tipsters);
        args.putBoolean("premium", premium);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        final View rootView = inflater.inflate(R.layout.fragment_tipsters, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // Must be read before requestData runs below, since both the cache lookup and the request
        // body depend on it.
        premium = getArguments().getBoolean("premium");
        ((MainActivity) getActivity()).setToolbarPremiumMode(premium);

        // With no network nothing is requested, and onResume's expiry check is still false, so the
        // list stays empty until a swipe is made with a network available.
        if (Device.isNetworkUnavailable(getContext())) {
            Toast.makeText(getActivity(), R.string.error_no_network, Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            requestData(false, false);
        }

        final WebView bannerView = (WebView) rootView.findViewById(R.id.bannerView);
        loadBanner(bannerView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        boolean processed = false;
        // Only items in the category filter group are handled here, and each known item re-sorts
        // the current adapter by that category; every other item goes to the superclass.
        if (item.getGroupId() == R.id.categoriesFilterGroup) {
            final TipsAdapter adapter = (TipsAdapter) listView.getAdapter();
            processed = true;
            switch (item.getItemId()) {
                case R.id.categoryTipster:
                    adapter.sort(TipsAdapter.Category.Tipster);
                    break;
                case R.id.categoryDate:
                    adapter.sort(TipsAdapter.Category.Date);
                    break;
                case R.id.categorySport:
                    adapter.sort(TipsAdapter.Category.Sport);
                    break;
                case R.id.categoryEvent:
                    adapter.sort(TipsAdapter.Category.Event);
                    break;
                default:
                    break;
            }
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * forceNewRequest skips the cache, and swipe suppresses the progress dialog because the
     * SwipeRefreshLayout already shows its spinner. Example: onCreateView passes (false, false),
     * so a cached list is shown at once and no request is made; onRefresh passes (true, true), so
     * the server is always asked and only the spinner shows.
     */
    private void requestData(final boolean forceNewRequest, final boolean swipe) {
        if (!forceNewRequest) {
            final CustomApplication application = (CustomApplication) getActivity().getApplication();
            final List<Tipster> tipsters = application.getTipstersFromCache(premium);
            // Only null means nothing is cached for this mode; an empty list is still shown and
            // ends the load.
            if (tipsters != null) {
                loadData(tipsters);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        }

        if (!swipe) progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.message_loading_tipsters), true);

        // Falls back to the default value when no key is stored.
        final String apikey = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apikey", "");
        final Request request = new Request.Builder()
                .setAction(Request.Action.TIPSTERS)
                .setBodyParam("apikey", apikey)
                .setBodyParam("type", premium ? "premium" : "free")
                .setListener(this)
                .build();

        // Returns at once; the outcome arrives in onRequestFinished.
        request.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while expirationDate is in the future, that is within 60 s of the last
        // successful response, and without forcing, so the cached list is normally used.
        if (!Device.isNetworkUnavailable(getContext()) && expirationDate.after(new Date()))
            requestData(false, false);
    }

    @Override
    public void onRefresh() {
        if (Device.isNetworkUnavailable(getContext())) {
            Toast.makeText(getActivity(), R.string.error_no_network, Toast.LENGTH_LONG).show();
        } else {
            requestData(true, true);
        }
    }

    @Override
    public void onRequestStarted(@NonNull final Request.Action action) {

    }

    private void loadData(@NonNull final List<Tipster> tipsters) {
        // The adapter is created on the first load and reused afterwards, so later loads pass
        // their list to the same adapter.
        TipstersAdapter adapter = (TipstersAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new TipstersAdapter(getActivity(), ((CustomApplication) getActivity().getApplication()).sharedImageLoader());
            listView.setAdapter(adapter);
        }
        adapter.loadData(tipsters);
    }

    @Override
    public void onRequestFinished(@NonNull final Request.Action action, @Nullable final Response response, @Nullable final Exception error) {
        // getActivity() is null once the fragment is detached, so the cache update, list load and
        // toast are skipped then, while the spinner and dialog are cleared in every case. The cast
        // holds because this listener only issues TIPSTERS requests.
        if (getActivity() != null && response != null && response.isOk()) {
            final List<Tipster> tipsters = ((TipsterIndex) response).tipsters;
            final CustomApplication application = (CustomApplication) getActivity().getApplication();
            application.updateTipstersInCache(tipsters, premium);
            loadData(tipsters);
            // Example: a response at time t keeps the list fresh until t + 60 s, during which
            // onResume reloads it from the cache.
            expirationDate = new Date();
            expirationDate.setTime(expirationDate.getTime() + 60000);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.error_try_again_later), Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onItemClick(@NonNull final AdapterView<?> parent, final View view, final int position, final long id) {
        // If no installed app can open the stats URL the failure is only logged, and the tap has
        // no visible effect.
        final Tipster tipster = (Tipster) parent.getAdapter().getItem(position);
        try {
            final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tipster.statsUrl()));
            startActivity(myIntent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "[TipstersFragment.onItemClick]", exception);
        }
    }
}
