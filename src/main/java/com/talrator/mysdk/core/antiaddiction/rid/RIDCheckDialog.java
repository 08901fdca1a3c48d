/*
 * Shows a form that asks for a name and an identity number, prefilled from the constructor
 * arguments, and reports the values through ResultCallback once they pass a local check. The
 * validate button is enabled only while both fields are non-empty and the number is 18 characters
 * long. A click then runs the full IdentityCardNumber check on the uppercased number. Empty input
 * or a failed check skips the callback and shows a separate failure message in the foreground
 * activity. Analytics events record the start, fields losing focus, clicks and failures; they
 * carry lengths, not the typed values.
 */
package com.talrator.mysdk.core.antiaddiction.rid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.analytics.AnalyticsManager;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.log.Logger;

import java.util.HashMap;

public class RIDCheckDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
    private static final Logger logger = Logger.getLogger(RIDCheckDialog.class);
    private static final String TAG = "MySDK_Login";

    public interface ResultCallback {
        void onResult(String rid, String name);
    }

    private final String mRid;
    private final String mName;
    private EditText txtName, txtID;
    private ResultCallback mCallback = null;
    private Button validateBtn;

    /**
     * The start event is sent on construction, so it fires even if the dialog is never shown.
     */
    public RIDCheckDialog(Activity context, String rid, String name, ResultCallback callback) {
        super(context);
        logger.i(TAG, "RIDCheckDialog()");
        mRid = rid;
        mName = name;
        mCallback = callback;
        AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("RID", "mysdk", new HashMap<String, Object>() {{
            put("state", "start");
        }}));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_rid_dialog);
        // Back presses and outside touches cannot close the dialog, and onClick never dismisses
        // it. It therefore stays up after a successful callback unless the callback closes it.
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        txtName = findViewById(R.id.editTextName);
        // The prefill happens before the watcher below is attached. The watcher calls
        // updateButtonStatus, which uses validateBtn, and validateBtn stays null until it is
        // looked up further down.
        txtName.setText(mName != null ? mName : "");

        txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only the loss of focus is logged, naming which field was left but not its
                // content.
                if (!hasFocus) {
                    // focus lost
                    AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("RID", "user", new HashMap<String, Object>() {{
                        put("fill", "name");
                    }}));
                }
            }
        });

        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateButtonStatus();
            }
        });

        txtID = findViewById(R.id.editTextID);
        txtID.setText(mRid != null ? mRid : "");

        txtID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // focus lost
                    AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("RID", "user", new HashMap<String, Object>() {{
                        put("fill", "rid");
                    }}));
                }
            }
        });
        txtID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateButtonStatus();
            }
        });

        validateBtn = findViewById(R.id.btn_validate);
        validateBtn.setOnClickListener(this);
        validateBtn.setOnTouchListener(this);

        // Runs once for the prefilled text, which no watcher saw.
        updateButtonStatus();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_validate) {
            // notify that the user has clicked verify
            AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent(
                    "RID", "user", new HashMap<String, Object>() {{
                        put("state", "validate-clicked");
                        // Only the lengths are sent, never the typed name or number.
                        put("name-length", txtName.length());
                        put("rid-length", txtID.length());
                    }}));
            logger.i(TAG, "RIDCheckDialog onClick() rid length=" + txtID.length() + " name length=" + txtName.length());
            // The button is already disabled for empty fields, but this check still guards the
            // click path and shows the failure dialog.
            if (txtID.getText().toString().isEmpty() || txtName.getText().toString().isEmpty()) {
                AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("RID", "user", new HashMap<String, Object>() {{
                    put("state", "failure");
                    put("reason", "Name or id is empty");
                }}));
                RIDCheckDialog.validationFailure();
                return;
            }

            try {
                // Uppercasing turns a trailing 'x' into 'X', so the callback gets the same form
                // IdentityCardNumber stores. The parsed object is discarded; only its exception
                // matters.
                String rid = txtID.getText().toString().toUpperCase();
                IdentityCardNumber.fromId(rid);
                String name = txtName.getText().toString();
                if (mCallback != null) {
                    // The name is passed as typed, without trimming. With a null callback, a valid
                    // entry has no effect.
                    mCallback.onResult(rid, name);
                }
            } catch (IllegalArgumentException e) {
                AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("RID", "mysdk", new HashMap<String, Object>() {{
                    put("state", "failure");
                    put("reason", "RID did not pass local check");
                }}));
                RIDCheckDialog.validationFailure();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the button's click listener still receives the event; the colors only
        // give a pressed-state effect.
        if (v.getId() == R.id.btn_validate) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.GREEN);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.my_rid_button_enabled_background);
            }
        }
        return false;
    }

    /**
     * Static, so it needs no dialog instance. It shows the message in the activity that
     * ForegroundActivityExecutor supplies, and posts the work to that activity's UI thread before
     * creating any views.
     */
    public static void validationFailure() {
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent(
                                "RID", "mysdk", new HashMap<String, Object>() {{
                                    put("state", "validation-failure-view");
                                }}));
                        final CustomMsgDialog ridFailureDialog = new CustomMsgDialog(activity);
                        ridFailureDialog.show();
                        ridFailureDialog.titleTextView.setText(R.string.my_rid_failure_dialog_title);
                        ridFailureDialog.msgTextView.setText(R.string.my_rid_failure_dialog_msg);
                        ridFailureDialog.confirmBtn.setText(R.string.my_label_dialog_ok);
                        // The confirm button only dismisses the message; it does not reopen or
                        // reset the form.
                        ridFailureDialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ridFailureDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Background, enabled state and text color are switched together, so the look always matches
     * whether clicks are accepted.
     */
    private void updateButtonStatus() {
        if (checkNameAndIdFilled() && checkIDFormat()) {
            validateBtn.setBackgroundResource(R.drawable.my_rid_button_enabled_background);
            validateBtn.setEnabled(true);
            validateBtn.setTextColor(this.getContext().getResources().getColor(R.color.my_white));
        } else {
            validateBtn.setBackgroundResource(R.drawable.my_rid_button_disabled_background);
            validateBtn.setEnabled(false);
            validateBtn.setTextColor(this.getContext().getResources().getColor(R.color.my_gray));
        }
    }

    private boolean checkNameAndIdFilled() {
        return !txtName.getText().toString().isEmpty() && !txtID.getText().toString().isEmpty();
    }

    /**
     * Only the length is checked while typing; the pattern and checksum are checked on click. An
     * 18-character wrong number therefore still enables the button.
     */
    private boolean checkIDFormat() {
        try {
            IdentityCardNumber.verifyIDLength(txtID.getText().toString());
        } catch (IllegalArgumentException e) {
            logger.e(TAG, "checkIDFormat() Exception: " + e.getMessage());
            return false;
        }
        return true;
    }
}
