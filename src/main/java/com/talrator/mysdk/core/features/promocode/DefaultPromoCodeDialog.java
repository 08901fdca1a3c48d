/*
 * Shows an Android dialog where the user types a promo code, and passes what they typed to a
 * PromoCodeHandler. When the handler answers, a second dialog shows a localized title and message
 * for the result code. Pressing OK on that second dialog forwards the same result to the caller's
 * callback. Both dialogs are built on an Activity supplied by ForegroundActivityExecutor and are
 * shown through that activity's UI thread.
 */
package com.talrator.mysdk.core.features.promocode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.mysdk.api.features.promocode.PromoCodeCallback;
import com.talrator.mysdk.api.features.promocode.PromoCodeDialog;
import com.talrator.mysdk.api.features.promocode.PromoCodeHandler;
import com.talrator.mysdk.api.features.promocode.PromoCodeResult;
import com.talrator.mysdk.api.features.promocode.ResultCode;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.util.ResourceProvider;

public final class DefaultPromoCodeDialog implements PromoCodeDialog {
    /**
     * Validates the entered code; its callback is what leads to the result dialog.
     */
    private final PromoCodeHandler handler;

    public DefaultPromoCodeDialog(PromoCodeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void show(final PromoCodeCallback callback) {
        // The executor supplies the Activity the dialog is attached to, so show itself needs no
        // Context.
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(final Activity act) {
                showTextInputDialog(act, callback);
            }
        });
    }

    /**
     * Builds the code-entry dialog: a centered single-line text field with OK and Cancel buttons.
     * OK starts the check, and Cancel only closes the dialog.
     */
    private void showTextInputDialog(final Activity act, final PromoCodeCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_title));
        final EditText input = new EditText(act);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(input);

        builder.setPositiveButton(ResourceProvider.INSTANCE.getString(R.string.my_label_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text goes to the handler exactly as typed, without trimming. The handler
                // decides what an empty entry means; DefaultPromoCodeHandler answers EMPTY_CODE
                // for "".
                handler.checkPromoCode(input.getText().toString(), new PromoCodeCallback() {
                    @Override
                    public void onResultReceived(PromoCodeResult result) {
                        // The caller's callback is not invoked here. It is held until the user
                        // acknowledges the result dialog.
                        showMessage(act, callback, result);
                    }
                });
            }
        });
        builder.setNegativeButton(ResourceProvider.INSTANCE.getString(R.string.my_label_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog without calling the caller's callback.
                dialog.cancel();
            }
        });

        // The dialog is created and shown on the activity's UI thread, whatever thread the
        // executor task ran on.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    /**
     * Returns the success title for VALID and one shared error title for each failure code listed.
     * Any other code, such as CANCELLED, falls to default and gets an empty title.
     */
    public String getTitleForResultCode(ResultCode code) {
        switch (code) {
            case VALID:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_success_title);
            case CHECK_FAIL:
            case LOCAL_CHECK_FAIL:
            case EMPTY_CODE:
            case INVALID:
            case ALREADY_USED:
            case PROMO_OVER:
            case MAX_USES_REACHED:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_title);
            default:
                return "";
        }
    }

    /**
     * Returns the message text for each result code. LOCAL_CHECK_FAIL and CHECK_FAIL show the same
     * check-failed text. Codes not listed, for example UNKNOWN, give an empty string.
     */
    public String getTextForResultCode(ResultCode code) {
        switch (code) {
            case VALID:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_success_text);
            case CANCELLED:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_cancel_text);
            case EMPTY_CODE:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_empty_code_text);
            case INVALID:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_invalid_code_text);
            case ALREADY_USED:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_code_used_text);
            case PROMO_OVER:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_promo_over_text);
            case MAX_USES_REACHED:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_max_uses_reached);
            case LOCAL_CHECK_FAIL:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_check_failed_text);
            case CHECK_FAIL:
                return ResourceProvider.INSTANCE.getString(R.string.my_label_promocode_dialog_error_check_failed_text);
            default:
                return "";
        }
    }

    /**
     * Builds the result dialog from the result's code. A plain TextView holds the message, and the
     * dialog has a single OK button.
     */
    private void showMessage(final Activity activity, final PromoCodeCallback callback, final PromoCodeResult result) {
        String title = getTitleForResultCode(result.getResultCode());
        String text = getTextForResultCode(result.getResultCode());

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        final TextView input = new TextView(activity);
        input.setText(text);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(input);

        builder.setPositiveButton(ResourceProvider.INSTANCE.getString(R.string.my_label_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result is handed to the caller before the dialog is dismissed. The caller
                // therefore sees the result only after the user acknowledges it.
                callback.onResultReceived(result);
                dialog.dismiss();
            }
        });

        // This may be reached from the handler's response callback, so showing is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }
}
