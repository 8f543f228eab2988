/*
 * Login screen: if an API key is already stored it goes straight to MainActivity, otherwise it
 * sends the entered username and password as a LOGIN request and acts as that request's listener.
 * A successful login stores the returned key under "apikey", registers the push device id with a
 * TOKEN request when one is known, and opens MainActivity. The sign-up button opens
 * RegistrationActivity.
 */
package privoza.tips.epicktips;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melvebex.utils.Device;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Login;
import privoza.tips.epicktips.api.response.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Request.Listener {
    /**
     * Logging tag
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText loginInput;
    private EditText passwordInput;

    private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window, with its password field, out of screenshots and off
		// non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		
		setContentView(R.layout.activity_login);

		loginInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);

        findViewById(R.id.log_in_button).setOnClickListener(this);
        findViewById(R.id.sign_up_button).setOnClickListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored key means the user has already logged in. The layout is still set up first,
        // then this activity finishes so Back does not return to the login form.
        if (prefs.contains("apikey")) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivityIntent);
            finish();
        }
	}

	@Override
	public void onClick(@NonNull View v) {
		// The network check runs before the button is identified, so without a connection the
		// sign-up button is blocked as well as login.
		if (Device.isNetworkUnavailable(this)) {
			Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
		} else if (v.getId() == R.id.log_in_button) {
			// The username is trimmed but the password is sent exactly as typed, so a password
			// made only of spaces still counts as non-empty.
			String username = loginInput.getText().toString().trim();
			String password = passwordInput.getText().toString();

			if (username.length() > 0 && password.length() > 0) {
                Request request = new Request.Builder()
                    .setAction(Request.Action.LOGIN)
                    .setLogin(username, password)
                    .setListener(this)
                    .build();
                request.execute();
			} else {
				if (username.length() <= 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.Input_username),Toast.LENGTH_SHORT).show();
				} else if (password.length() <= 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.Input_email),Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.sign_up_button) {
			Intent signupIntent = new Intent(this, RegistrationActivity.class);
			startActivity(signupIntent);
		}
	}

    @Override
    public void onRequestStarted(@NonNull Request.Action action) {
        // Indeterminate dialog with an empty title and message; onRequestFinished dismisses it, so
        // that method relies on this call coming first.
        progressDialog = ProgressDialog.show(this, "", "", true);
    }

    @Override
    public void onRequestFinished(@NonNull Request.Action action, @Nullable Response incomingResponse, @Nullable Exception error) {
        progressDialog.dismiss();

        // A null response closes the dialog and asks the user to try again later.
        if (incomingResponse != null) {
            // Only LOGIN requests use this activity as listener, so the cast to Login holds.
            Login response = (Login) incomingResponse;

            if (response.isOk()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                prefs.edit().putString("apikey", response.apikey).apply();

                if (prefs.contains("device_id")) {
                    // The TOKEN request has no listener, so its result is not awaited and
                    // MainActivity opens right away; it sends the saved device_id with platform
                    // "android" and the new key.
                    Request request = new Request.Builder()
                        .setAction(Request.Action.TOKEN)
                        .setBodyParam("platform", "android")
                        .setBodyParam("device_id", prefs.getString("device_id", ""))
                        .setBodyParam("apikey", response.apikey)
                        .build();
                    request.execute();
                }

                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage(getString(R.string.error_invalid_username_password)).setTitle(getString(R.string.Login));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_try_again_later), Toast.LENGTH_LONG).show();
        }
    }
}
