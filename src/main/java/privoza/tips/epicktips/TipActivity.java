/*
 * Shows one tip, identified by tip_id, in a window that blocks screenshots. onCreate takes tip_id
 * from the saved state or from the launching intent's tip_id extra, which PickNotification sets.
 * It finishes at once when neither holds an id, and otherwise calls refresh, which sends a TIP
 * request with the stored apikey. Replies come to onRequestFinished: a TIP reply fills the views
 * through loadData, while a FOLLOW_TIP reply, sent from the follow button, locks that button.
 * onRequestStarted and onRequestFinished share progressDialog, so each request opens the dialog
 * and its reply closes it.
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
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.melvebex.utils.Device;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Response;
import privoza.tips.epicktips.api.response.TipView;
import privoza.tips.epicktips.data.Tip;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TipActivity extends AppCompatActivity implements Request.Listener {

    private static final String TAG = TipActivity.class.getSimpleName();

    private ProgressDialog progressDialog;

    @Nullable
    private String tip_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_tip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            // loadData replaces this title with the tip author's username once the TIP reply
            // arrives.
            ab.setTitle("username");
        }

        // Saved state takes precedence over the intent extra. When neither holds tip_id, the
        // activity closes without sending any request.
        if (savedInstanceState != null && savedInstanceState.containsKey("tip_id")) {
            tip_id = (String) savedInstanceState.getSerializable("tip_id");
            refresh();
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("tip_id")) {
                tip_id = extras.getString("tip_id");
                refresh();
            } else {
                tip_id = null;
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onRequestStarted(@NonNull Request.Action action) {

        // Opened for every request this activity sends, both TIP and FOLLOW_TIP.
        progressDialog = ProgressDialog.show(this, "", "", true);
    }

    @Override
    public void onRequestFinished(@NonNull Request.Action action, @Nullable Response response, @Nullable Exception error) {

        // The dialog is closed before the action is checked, so it goes away on success and
        // failure alike.
        progressDialog.dismiss();

        if (action == Request.Action.TIP) {
            // With a null response nothing else happens and the screen stays as it is; a reply
            // that is not ok shows a toast and closes the activity.
            if (response != null) {
                TipView tipResponse = (TipView) response;
                if (tipResponse.isOk()) {
                    loadData(tipResponse.tip);

                } else {
                    Toast.makeText(this, getString(R.string.error_try_again_later), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else if (action == Request.Action.FOLLOW_TIP) {
            // The response is not checked here: any FOLLOW_TIP reply disables the button and
            // removes its listener, so the tip cannot be followed twice from this screen.
            Button followButton = (Button) findViewById(R.id.followButton);
            followButton.setOnClickListener(null);
            followButton.setEnabled(false);
            followButton.setText("SIGUIENDO");
        }
    }

    /**
     * Reformats a timestamp in the pattern yyyy-MM-dd HH:mm:ss into the device's default date-time
     * style, parsing with the default locale and time zone. If the text does not match, the error
     * is logged and the input string is returned unchanged.
     */
    private String sqlDate2LocaleDate(String date) {

        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        try {
            Date d = sqlDateFormat.parse(date);
            date = df.format(d);
        } catch (ParseException e) {
            Log.e(TAG, "[TipActivity.sqlDate2LocaleDate]", e);
        }

        return date;
    }

    private void loadData(@NonNull final Tip tip) {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(tip.User.username);

        ((TextView) findViewById(R.id.competitionLabel)).setText(tip.Tip.competition);

        // Tip date
        ((TextView) findViewById(R.id.dateLabel)).setText(sqlDate2LocaleDate(tip.Tip.fecha));

        // Event
        ((TextView) findViewById(R.id.eventLabel)).setText(tip.Tip.event);

        // Pick
        ((TextView) findViewById(R.id.pickLabel)).setText(tip.Tip.pick);

        // Quota
        ((TextView) findViewById(R.id.quotaLabel)).setText(tip.Tip.cuota);

        // Stake
        ((TextView) findViewById(R.id.stakeLabel)).setText(tip.Tip.stake);

        // Bookmaker name
        ((TextView) findViewById(R.id.bookieLabel)).setText(tip.Booky != null ? tip.Booky.name : null);

        // Description
        TextView textView = (TextView) findViewById(R.id.descriptionLabel);
        textView.setText(tip.Tip.text);

        // Bookmaker web link
        Button button = (Button) findViewById(R.id.webLink);
        // The link button is set up only for a bookmaker with a non-empty name; otherwise it keeps
        // its layout text and gets no click listener here.
        if (tip.Booky != null && tip.Booky.name != null && !tip.Booky.name.isEmpty()) {
            button.setText(String.format(Locale.getDefault(), getString(R.string.go_to_), tip.Booky.name));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If no app on the device can open the bookmaker's URL,
                        // ActivityNotFoundException is thrown, and it is logged here rather than
                        // left to crash the activity.
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tip.Booky.url));
                        startActivity(webIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "[TipActivity.loadData]", e);
                    }
                }
            });
        }

        button = (Button) findViewById(R.id.followButton);
        // following == 0 means the user does not yet follow this tip, so the follow button is
        // shown and wired. Any other value disables, relabels and hides it.
        if (tip.Tip.following == 0) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading user api-key from preferences
                    String apikey = PreferenceManager.getDefaultSharedPreferences(TipActivity.this).getString("apikey", "");

                    Request request = new Request.Builder()
                            .setAction(Request.Action.FOLLOW_TIP)
                            .setBodyParam("apikey", apikey)
                            .setBodyParam("tip_id", tip_id)
                            .setListener(TipActivity.this)
                            .build();
                    request.execute();

                    // The application's cached tips are invalidated as soon as the request is
                    // sent, not when its reply arrives.
                    CustomApplication application = (CustomApplication) getApplication();
                    application.invalidateTips();

                }
            });
        } else {
            button.setEnabled(false);
            button.setText(R.string.Followed);
            button.setVisibility(View.GONE);
        }

        ImageView iconImageView = (ImageView) findViewById(R.id.sportIcon);
        iconImageView.setImageResource(tip.icon());

        final NetworkImageView networkImageView = (NetworkImageView) findViewById(R.id.image);
        // The image address is the epicktips.images system property, or a built-in base when that
        // property is unset, followed by the tip's image path. The application's shared image
        // loader fetches it.
        networkImageView.setImageUrl(System.getProperty("epicktips.images", "http://images.example") + tip.Image.path, ((CustomApplication) getApplication()).sharedImageLoader());
    }

    /**
     * Without a network connection only a toast appears and no TIP request is built or sent.
     */
    private void requestData() {

        // Prevent load data when there is no network available.
        if (Device.isNetworkUnavailable(this)) {

            Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();

        } else {

            // Reading user api-key from preferences
            String apikey = PreferenceManager.getDefaultSharedPreferences(this).getString("apikey", "");

            // Create request parameters
            Request request = new Request.Builder()
                    .setAction(Request.Action.TIP)
                    .setBodyParam("apikey", apikey)
                    .setBodyParam("tip_id", tip_id)
                    .setListener(this)
                    .build();

            // Execute request
            request.execute();
        }
    }

    /**
     * Public entry that onCreate uses to load the tip; it passes straight to requestData.
     */
    public void refresh() {
        requestData();
    }
}
