package com.talrator.mysdk.core.util.loadingdialog;

/**
 * A loading view shown while something runs: onStart shows it, onFinish takes it away.
 */
public interface LoadingDialogInterface {
    void onStart();

    void onFinish();
}
