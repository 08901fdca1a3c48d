/*
 * Builds a CustomMsgDialog on the given activity with the update title, a text filled from the
 * version number and size, and a button that opens the update URL with a viewing intent.
 */
package com.talrator.mysdk.core.features.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.app.CustomMsgDialog;

/**
 * Announces the new version; its button opens the version's URL. It cannot be closed otherwise.
 */
public final class UpdateDialog {

    private UpdateDialog() {
    }

    public static void showUpdateDialog(final Activity activity, final UpdateData updateData) {
        final CustomMsgDialog dialog = new CustomMsgDialog(activity);
        // show comes first because the view fields stay null until the dialog's onCreate runs.
        dialog.show();
        dialog.titleTextView.setText(R.string.my_update_dialog_title);
        dialog.msgTextView.setText(activity.getString(R.string.my_update_dialog_text,
                updateData.getVersionNumber(), updateData.getSize()));
        dialog.confirmBtn.setText(R.string.my_update_dialog_btn_update);
        dialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here, so it is still up when the player comes back.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateData.getUrl())));
            }
        });
    }
}
