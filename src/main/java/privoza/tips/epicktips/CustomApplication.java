/*
 * Application object that sets up analytics at startup and owns state shared across the process:
 * the in-memory Cache, a lazily built HTTP client and image loader, and the loading of the bookie,
 * country and sport lookup maps. It requests those maps once in onCreate, and again from each map
 * getter while fewer than six requests in a row have failed. As the request listener, it tracks
 * whether a request is in flight and fills the Cache when one succeeds.
 */
package privoza.tips.epicktips;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melvebex.android.volley.LruImageCache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Resources;
import privoza.tips.epicktips.data.Notice;
import privoza.tips.epicktips.data.Tip;
import privoza.tips.epicktips.data.Tipster;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CustomApplication extends MultiDexApplication implements Request.Listener {
    private static final String TAG = CustomApplication.class.getSimpleName();

    @NonNull
    private final Cache cache = new Cache();

    private OkHttpClient okHttpClient;
    private ImageLoader sharedImageLoader;

    /**
     * Set by onRequestStarted and cleared at the end of onRequestFinished, so the map getters do
     * not start another resource request while one is marked in flight.
     */
    private boolean requestingNetResources = false;
    /**
     * Counts consecutive failed resource requests; a successful response resets it to 0, and once
     * it reaches 6 the getters stop starting new requests.
     */
    private int failuresRequestsNetResources = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so locally stored hits are sent every 1800 s, or 30
        // minutes.
        googleAnalytics.setLocalDispatchPeriod(1800);

        Tracker tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        loadNetResources();
    }

    private void loadNetResources() {
        Request request = new Request.Builder()
                .setAction(Request.Action.RESOURCES)
                .setListener(this)
                .build();
        request.execute();
    }

    /***********/
    /* Network */
    /***********/

    @NonNull
    private Interceptor createRewriteCacheControlInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                // The response is fetched first and then rebuilt with a Cache-Control header of
                // "max-age=120, only-if-cached, max-stale=0" (2 * 60 = 120 seconds), replacing
                // whatever header the server sent.
                Response originalResponse = chain.proceed(chain.request());

                int seconds = 2 * 60;

                return originalResponse.newBuilder()
                        .header("Cache-Control", String.format("max-age=%d, only-if-cached, max-stale=%d", seconds, 0))
                        .build();
            }
        };
    }

    public synchronized OkHttpClient getDefaultHttpClient() {
        // Built once and reused. The method is synchronized so concurrent callers cannot each
        // create a client, and the client gets a 10 MiB response cache in the app's cache
        // directory.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();

            long cacheSize = 10 * 1024 * 1024; // 10 MiB
            com.squareup.okhttp.Cache cache = new com.squareup.okhttp.Cache(getCacheDir(), cacheSize);

            okHttpClient.setCache(cache);
        }

        return okHttpClient;
    }

    public ImageLoader sharedImageLoader() {
        if (sharedImageLoader == null) {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The image cache gets the identifier "PrivozaTips", with memory size 16 and disk size
            // 512 passed straight to LruImageCache.
            ImageLoader.ImageCache imageCache = new LruImageCache(this, "PrivozaTips", 16, 512);
            sharedImageLoader = new ImageLoader(requestQueue, imageCache);
        }

        return sharedImageLoader;
    }

    /*********/
    /* Cache */
    /*********/

    @Nullable
    public List<Notice> getNoticesFromCache() {
        return this.cache.getNotices();
    }

    @Nullable
    public List<Tip> getTipsFromCache() {
        return this.cache.getTips();
    }

    public void invalidateTips() {
        this.cache.invalidateTips();
    }

    @Nullable
    public List<Tipster> getTipstersFromCache(boolean premium) {
        List<Tipster> tipsters = null;
        if (premium) {
            tipsters = this.cache.getPremiumTipsters();
        } else {
            tipsters = this.cache.getFreeTipsters();
        }

        return tipsters;
    }

    public void updateNoticesInCache(@NonNull List<Notice> items) {
        this.cache.updateNotices(items);
    }

    public void updateTipsInCache(@NonNull List<Tip> items) {
        this.cache.updateTips(items);
    }

    public void updateTipstersInCache(@NonNull List<Tipster> items, boolean premium) {
        if (premium) {
            this.cache.updatePremiumTipsters(items);
        } else {
            this.cache.updateFreeTipsters(items);
        }
    }

    /***********/
    /* Network */
    /***********/

    @NonNull
    public Map<String, String> getBookies() {
        Map<String, String> bookies = this.cache.getBookies();
        // Returns the current copy at once; a request started here only refreshes the map for
        // later calls. Each call starts a new request unless one is marked in flight or 6 have
        // failed in a row, so after five failures one more attempt is still made.
        if (!requestingNetResources && failuresRequestsNetResources < 6) {
            loadNetResources();
        }

        return bookies;
    }

    @NonNull
    public Map<String, String> getCountries() {
        Map<String, String> countries = this.cache.getCountries();
        if (!requestingNetResources && failuresRequestsNetResources < 6) {
            loadNetResources();
        }

        return countries;
    }

    @NonNull
    public Map<String, String> getSports() {
        Map<String, String> sports = this.cache.getSports();
        if (!requestingNetResources && failuresRequestsNetResources < 6) {
            loadNetResources();
        }

        return sports;
    }

    /**************/
    /* Overridden */
    /**************/

    @Override
    public void onRequestStarted(@NonNull Request.Action action) {
        requestingNetResources = true;
    }

    @Override
    public void onRequestFinished(@NonNull Request.Action action, @Nullable privoza.tips.epicktips.api.response.Response response, @Nullable Exception error) {
        if (error != null) {
            Log.w(TAG, "[CustomApplication.onRequestFinished]", error);
        }

        // Only resource requests use this object as listener, so a successful response is cast to
        // Resources. The three maps are set in order and a JSON error stops the rest; for example,
        // bad bookies JSON leaves countries and sports unchanged.
        if (response != null && response.isOk()) {
            failuresRequestsNetResources = 0;

            Resources.Data data = ((Resources) response).data;

            try {
                cache.setBookies(data.bookies);
                cache.setCountries(data.countries);
                cache.setSports(data.sports);
            } catch (JSONException e) {
                Log.w(TAG, "[CustomApplication.onRequestFinished]", e);
            }
        } else {
            // A null response, or one that is not ok, counts as a failure.
            failuresRequestsNetResources++;
        }

        requestingNetResources = false;
    }
}
