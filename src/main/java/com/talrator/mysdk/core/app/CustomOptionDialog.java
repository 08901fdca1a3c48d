package com.talrator.mysdk.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrator.mysdk.core.R;

/**
 * A message with two choices. The view fields are set when the dialog is first shown, so callers
 * show it before they fill them.
 */
public class CustomOptionDialog extends Dialog {

    public TextView titleTextView;
    public TextView msgTextView;
    public Button negativeButton;
    public Button positiveButton;

    public CustomOptionDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_option_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        titleTextView = findViewById(R.id.my_dialog_title);
        msgTextView = findViewById(R.id.my_dialog_msg);
        negativeButton = findViewById(R.id.my_dialog_button_negative);
        positiveButton = findViewById(R.id.my_dialog_button_positive);
    }
}
