/*
 * Reads the sign-up form, checks it locally, and sends a register request with this activity as
 * its listener. The request reports its start, when a progress dialog appears, and its end. At the
 * end the dialog is dismissed, and then either a toast shows and the screen finishes, or an alert
 * keeps it open. The local checks run in a fixed order: network, then username, then email and
 * password. Only the first failing check is reported, and none of them sends anything.
 */
package privoza.tips.epicktips;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvebex.utils.Device;

import privoza.tips.epicktips.api.Request;
import privoza.tips.epicktips.api.response.Response;

/**
 * Sign-up screen: sends REGISTER and goes back to the login screen once the account exists.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener, Request.Listener {
    private static final String TAG = RegistrationActivity.class.getSimpleName();

    private EditText usernameInput;
    private EditText emailInput;
    private EditText passwordInput;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        usernameInput = (EditText) findViewById(R.id.username);
        emailInput = (EditText) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);

        findViewById(R.id.sign_up_button).setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Username and email are trimmed, so text of only spaces counts as empty. The password is
        // kept exactly as typed.
        String username = usernameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (Device.isNetworkUnavailable(this)) {
            Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
        } else if (username.length() <= 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.Input_username), Toast.LENGTH_SHORT).show();
        } else if (email.length() <= 0 || password.length() <= 0) {
            // An empty email and an empty password get the same Input_email message.
            Toast.makeText(getApplicationContext(), getString(R.string.Input_email), Toast.LENGTH_SHORT).show();
        } else {
            // The username and password go in as the login, and the email as a separate body
            // field.
            Request request = new Request.Builder()
                .setAction(Request.Action.REGISTER)
                .setLogin(username, password)
                .setBodyParam("email", email)
                .setListener(this)
                .build();
            request.execute();
        }
    }

    @Override
    public void onRequestStarted(@NonNull Request.Action action) {
        // This overload shows a spinner with no title or message that the user cannot cancel.
        progressDialog = ProgressDialog.show(this, "", "", true);
    }

    @Override
    public void onRequestFinished(@NonNull Request.Action action, @Nullable Response response, @Nullable Exception error) {
        // Dismissed on every outcome, before the reply is examined.
        progressDialog.dismiss();

        if (response != null && response.isOk()) {
            Toast.makeText(getApplicationContext(), getString(R.string.Registration_done), Toast.LENGTH_LONG).show();
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Without a response the alert asks to try again later. A response that is not ok
            // gives the registration error.
            builder.setMessage(getString(response == null ? R.string.error_try_again_later : R.string.error_registration)).setTitle(getString(R.string.Sign_up));
            builder.create().show();
        }
    }
}
