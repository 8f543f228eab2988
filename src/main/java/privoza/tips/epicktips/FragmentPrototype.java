/*
 * Base fragment that tells its hosting activity which section it shows when attached, and gives
 * subclasses a way to fill a WebView with a banner page read from assets.
 */
package privoza.tips.epicktips;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.melvebex.utils.Assets;

import java.io.IOException;

public class FragmentPrototype extends Fragment {
    protected static final String ARG_SECTION_TITLE = "section_title";

    /**
     * Logging tag
     */
    private static final String TAG = FragmentPrototype.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        // The hosting activity must be a MainActivity and the arguments must be set; a missing
        // ARG_SECTION_TITLE entry is read as 0.
        super.onAttach(context);
        ((MainActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_TITLE));
    }

    /**********/
    /* Banner */
    /**********/

    protected void loadBanner(@NonNull WebView bannerView) {
        try {
            // The view stays hidden while banner.html is read; if reading fails it is set to GONE
            // so it takes no space in the layout.
            bannerView.setVisibility(View.INVISIBLE);

            String htmlPage = new Assets(getActivity()).readFileAsString("banner.html");
            bannerView.loadData(htmlPage, "text/html; charset=utf-8", "UTF-8");
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            bannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } catch (IOException exception) {
            Log.w(TAG, "[FragmentPrototype.loadBanner]", exception);

            bannerView.setVisibility(View.GONE);
        }
    }
}
