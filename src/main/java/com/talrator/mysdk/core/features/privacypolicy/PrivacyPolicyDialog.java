/*
 * Consent dialog window with a title, a message, and accept and reject buttons, laid out from
 * my_pp_dialog with no title bar and a transparent window background so the layout's own
 * background shows. Its package-private view fields stay null until onCreate runs on the first
 * show, which is why callers set text and listeners only after show().
 */
package com.talrator.mysdk.core.features.privacypolicy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.R;

public class PrivacyPolicyDialog extends Dialog {

    TextView ppTitleTextView;
    TextView ppMsgTextView;
    Button acceptButton;
    Button rejectButton;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, as Android throws if it
        // comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_pp_dialog);
        // Back and outside taps cannot close it, so only the button handlers set by the caller end
        // the dialog.
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ppTitleTextView = findViewById(R.id.my_pp_dialog_title);
        ppMsgTextView = findViewById(R.id.my_pp_dialog_msg);

        acceptButton = findViewById(R.id.my_pp_dialog_button_ok);
        rejectButton = findViewById(R.id.my_pp_dialog_button_exit);
    }

}
