/*
 * Collects an ID number and a name in a dialog that cannot be cancelled, checks the number locally
 * with IdentityCardNumber, and then passes it to the RidVerifier. The result goes to
 * IDCheckDialogCallback: onCheckCompleted when the ID is verified, or onGuestMode when the guest
 * button is used. Settings decide whether guest mode is shown and whether the test-environment
 * values are prefilled. A missing network connection only shows a warning. Posts to the UI thread,
 * the progress spinner and the failure alert all use the activity held by
 * ForegroundActivityHolder.
 */
package com.talrator.mysdk.core.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.app.ForegroundActivityHolder;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;

public class IDCheckDialog extends Dialog implements android.view.View.OnClickListener {

    private static final Logger logger = Logger.getLogger(IDCheckDialog.class);

    private EditText txtID;
    private EditText txtName;
    private Button validate;
    private Button guest;
    private TextView txtGuest;
    private ProgressBar progressBar;
    private final RidVerifier verifier;
    private final IDCheckDialogCallback callback;

    /**
     * The activity given here is used only as the Dialog's context; later UI-thread work and the
     * failure alert use the foreground activity instead.
     */
    public IDCheckDialog(Activity activity, final RidVerifier verifier, IDCheckDialogCallback callback) {
        super(activity);
        this.verifier = verifier;
        this.callback = callback;
    }

    private Activity getActivity() {
        return ForegroundActivityHolder.INSTANCE.getActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_id_check_dialog);
        // Back presses and outside taps cannot close the dialog, so it closes only through a valid
        // verification or the guest button.
        setCancelable(false);

        txtID = findViewById(R.id.editTextID);
        txtName = findViewById(R.id.editTextName);
        validate = findViewById(R.id.btn_validate);
        guest = findViewById(R.id.btn_guest);
        txtGuest = findViewById(R.id.txtGuestInfo);

        progressBar = findViewById(R.id.progressBar);

        validate.setOnClickListener(this);
        guest.setOnClickListener(this);

        // If the setting turns guest mode off, the button and its explanation text are both
        // hidden, which leaves validation as the only way out.
        if (!Settings.INSTANCE.getPrefs().getBoolean(Config.ALLOW_GUEST_MODE.key(), (Boolean) Config.ALLOW_GUEST_MODE.defValue())) {
            guest.setVisibility(View.GONE);
            txtGuest.setVisibility(View.GONE);
        }

        // In the test environment, prefill the fields with test data
        if (Settings.INSTANCE.getPrefs().getString(Config.TARGET_LOCATION.key(), Config.TARGET_LOCATION.defValue() + "").equals("test")) {
            // Applies only when the stored target location equals "test".
            txtID.setText("11010120100701421x");
            txtName.setText("Test Environment Detected");
        }

        // This check is for information only: it shows the warning text, but the validate button
        // stays enabled.
        checkInternetConnection();
    }

    private void checkInternetConnection() {
        if (hasInternetConnection(getContext())){
            logger.i("MySDK_Login", "ID Check: YES Internet connection.");
        } else {
            logger.i("MySDK_Login", "ID Check: No Internet connection.");
            findViewById(R.id.txt_no_internet).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_validate) {

            logger.i("MySDK_Login", "Validate button clicked");
            logger.i("MySDK_Login", "Going to validate an ID number of length " + txtID.getText().length());

            // Controls are disabled before any check so a second tap cannot start another
            // verification; every failure path goes through validationFailure, which enables them
            // again.
            showLoadingView(true);

            // An empty field fails at once, without any network call.
            if (txtID.getText().toString().isEmpty() || txtName.getText().toString().isEmpty()) {
                validationFailure();
            } else {

                try {
                    // Upper-casing turns a trailing 'x' into 'X', so the verifier gets the same
                    // form that IdentityCardNumber stores.
                    final String cardId = txtID.getText().toString().toUpperCase();
                    // Throws IllegalArgumentException on a wrong length, a non-digit character or
                    // a bad checksum. That exception is caught below, so only numbers that pass
                    // the local check reach the verifier.
                    final IdentityCardNumber number = IdentityCardNumber.fromId(cardId);
                    final String name = txtName.getText().toString();

                    verifier.verify(cardId, name, new RidVerificationCallback() {
                        @Override
                        public void onSuccess(boolean valid) {
                            // On success the dialog is dismissed before the callback runs, and the
                            // controls are not re-enabled because the dialog is gone.
                            if (valid) {
                                dismiss();
                                callback.onCheckCompleted(name, number);
                            } else {
                                validationFailure();
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // The user sees the same generic alert as for an invalid ID; the code
                            // and message go only to the log.
                            logger.e("MySDK_Login", "RID verification failed: " + code + " " + message);
                            validationFailure();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    validationFailure();
                }
            }
        }

        if (v.getId() == R.id.btn_guest) {
            logger.i("MySDK_Login", "Guest button clicked");

            // Guest mode skips all validation.
            dismiss();
            callback.onGuestMode();
        }
    }

    /**
     * runOnUiThread runs at once on the UI thread and posts otherwise, so this works from the
     * click handler and from verifier callbacks alike.
     */
    private void showLoadingView(final boolean show) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (show) {
                    progressBar.setVisibility(View.VISIBLE);
                    validate.setEnabled(false);
                    guest.setEnabled(false);
                    txtName.setEnabled(false);
                    txtID.setEnabled(false);
                } else {
                    progressBar.setVisibility(View.GONE);
                    validate.setEnabled(true);
                    guest.setEnabled(true);
                    txtName.setEnabled(true);
                    txtID.setEnabled(true);
                }
            }
        });
    }

    /**
     * Shows a modal alert with a fixed message on the foreground activity; its single button only
     * closes it. The controls are then enabled again so the user can retry.
     */
    private void validationFailure() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ForegroundActivityHolder.INSTANCE.getActivity());
                builder.setMessage("实名认证失败. 请您确认您输入的信息是否正确. 请确认您连到网络").setTitle("实名认证失败").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // This call sits outside the runnable because showLoadingView posts to the UI thread by
        // itself.
        showLoadingView(false);
    }

    /**
     * Verifies if a network connection is available
     */
    private boolean hasInternetConnection(Context context) {

        // Returns true only for an active network that is connected and not roaming; any
        // exception, such as a missing service, counts as no connection.
        try {
            ConnectivityManager connection= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo= connection.getActiveNetworkInfo();
            if(networkInfo!=null && networkInfo.isConnected()){
                if(networkInfo.isRoaming()){
                    logger.i("MySDK_Common","Roaming detected.");
                    return false;
                } else {
                    return networkInfo.isConnected();
                }
            } else {
                logger.i("MySDK_Common","Network is not available.");
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

}
