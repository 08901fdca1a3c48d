package com.talrator.mysdk.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talrator.mysdk.core.R;

/**
 * A titled page of HTML with a confirm button. The view fields are set when the dialog is first
 * shown, so callers show it before they fill them.
 */
public class CustomContentDialog extends Dialog {

    public TextView titleTextView;
    public WebView contentWebView;
    public Button confirmBtn;

    public CustomContentDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_content_dialog);
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        titleTextView = findViewById(R.id.my_dialog_title);
        contentWebView = findViewById(R.id.my_dialog_content);
        confirmBtn = findViewById(R.id.my_dialog_button_confirm);
    }
}
