package privoza.tips.epicktips;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Response;

/**
 * onHandleIntent runs on the IntentService worker thread, so the blocking token call is allowed
 * there.
 */
public class RegistrationIntentService extends IntentService implements Request.Listener {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);

        Log.v(TAG, "RegistrationIntentService()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "onHandleIntent()");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocks while the token is fetched. A failure throws, which skips sending and storing
            // the flag as true.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);

            // Log
            Log.i(TAG, "GCM Registration Token received");

            // Send token to server
            sendRegistrationToServer(token);

            // You should store a boolean that indicates whether the generated token has been
            // sent to your server. If the boolean is false, send the token to your server,
            // otherwise your server should have already received the token.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();

        } catch (Exception e) {

            // Any exception, from the token fetch or the send step, leaves SENT_TOKEN_TO_SERVER
            // false.
            Log.w(TAG, "Failed to complete token refresh", e);

            // If an exception happens while fetching the new token or updating our registration data
            // on a third-party server, mark the token as not sent.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        // Sent on success and failure alike, so receivers must read SENT_TOKEN_TO_SERVER to tell
        // them apart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Persist registration to third-party servers.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        Log.v(TAG, "sendRegistrationToServer()");

        // The token is saved under "device_id" even without an apikey. The server call happens
        // only when one is stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Save device token
        preferences.edit().putString("device_id", token).apply();

        // Send device token to server
        if (preferences.contains("apikey")) {

            Request request = new Request.Builder()
                    .setAction(Request.Action.TOKEN)
                    .setBodyParam("platform", "android")
                    .setBodyParam("device_id", token)
                    .setBodyParam("apikey", preferences.getString("apikey", ""))
                    .build();
            request.execute();
        }
    }

    /**
     * These callbacks only log.
     */
    @Override
    public void onRequestStarted(@NonNull Request.Action action) {

        Log.v(TAG, "Registration started...");
    }

    @Override
    public void onRequestFinished(@NonNull Request.Action action, @Nullable Response response, @Nullable Exception error) {

        Log.v(TAG, "Registration ended");
    }
}
