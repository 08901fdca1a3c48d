/*
 * Opens full-text terms-of-use and privacy-policy popups, each loading an HTML asset into the
 * WebView of a CustomContentDialog. Each popup has its own flag that is set when it opens and
 * cleared by its confirm button, so repeated taps on the same link while it is open are ignored.
 * The two flags are independent, so both popups can be open at once.
 */
package com.talrator.mysdk.core.features.privacypolicy;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.app.CustomContentDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrivacyPolicyContent {

    /**
     * Each flag is true while its popup is open and is cleared only in the matching confirm
     * handler.
     */
    private boolean mTermsOfUse = false;
    private boolean mPrivacyPolicy = false;

    public void showPrivacyPolicyPopup(final Activity activity) {
        if (mPrivacyPolicy) {
            return;
        }

        mPrivacyPolicy = true;

        final com.talrator.mysdk.core.app.CustomContentDialog ppContentDialog = new com.talrator.mysdk.core.app.CustomContentDialog(activity);
        ppContentDialog.show();

        ppContentDialog.titleTextView.setText(R.string.my_pp_dialog_privacy_policy_title);
        // The HTML is passed as a string read from assets, with no base URL or history URL and
        // utf-8 as the declared encoding.
        ppContentDialog.contentWebView.loadDataWithBaseURL(null, readFileContent(activity, "privacy_policy.html"), "text/html", "utf-8", null);
        ppContentDialog.confirmBtn.setText(R.string.my_pp_dialog_button_confirm);
        ppContentDialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before dismissal so the link can open a fresh popup
                // afterwards; since click handlers run on the UI thread, runOnUiThread executes
                // the dismiss immediately.
                mPrivacyPolicy = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ppContentDialog.dismiss();
                    }
                });
            }
        });
    }

    public void showTermsOfUsePopup(final Activity activity) {
        if (mTermsOfUse) {
            return;
        }

        mTermsOfUse = true;

        final com.talrator.mysdk.core.app.CustomContentDialog tosContentDialog = new com.talrator.mysdk.core.app.CustomContentDialog(activity);
        tosContentDialog.show();

        tosContentDialog.titleTextView.setText(R.string.my_pp_dialog_terms_of_use_title);
        tosContentDialog.contentWebView.loadDataWithBaseURL(null, readFileContent(activity, "terms_of_use.html"), "text/html", "utf-8", null);
        tosContentDialog.confirmBtn.setText(R.string.my_pp_dialog_button_confirm);
        tosContentDialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same clearing and dismissal order as the privacy-policy popup.
                mTermsOfUse = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tosContentDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Reads an asset line by line with the platform default charset and joins the lines with no
     * separator, so "<p>a</p>\n<p>b</p>" becomes "<p>a</p><p>b</p>". On an IOException the stack
     * trace is printed and whatever was read so far is returned, which is an empty string if the
     * file could not be opened.
     */
    private String readFileContent(Context context, String filePath) {
        StringBuilder fileContent = new StringBuilder();
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath)));
            while ((line = br.readLine()) != null) {
                fileContent.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // br stays null when opening the asset throws, so close runs only for a reader that
            // was actually created.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileContent.toString();
    }

}
