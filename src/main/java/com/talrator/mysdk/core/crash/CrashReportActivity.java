/*
 * Activity started in a new task after an uncaught exception, with the crash details in its intent
 * extras. onCreate reads the extras and posts the crash report JSON to the report URL when both
 * are present, logging the outcome only when showLogs is set. It then closes itself and the
 * activities below it in the task, unless showCrashDialog is on. In that case an alert with the
 * exception message waits for Ok before closing.
 */
package com.talrator.mysdk.core.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;

public class CrashReportActivity extends Activity {

    /**
     * Extra keys shared with CustomUncaughtExceptionHandler, which fills them in.
     */
    public static final String EXTRA_KEY_SHOW_LOGS = "showLogs";
    public static final String EXTRA_KEY_CRASH_REPORT_URL = "crashReportUrl";
    public static final String EXTRA_KEY_CRASH_REPORT_JSON = "crashReportJson";
    public static final String EXTRA_KEY_EXCEPTION_MESSAGE = "exceptionMessage";

    private boolean showLogs = false;
    /**
     * When true, closing waits for the user to tap Ok on the crash alert instead of happening at
     * the end of onCreate.
     */
    private boolean showCrashDialog = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String crashMessage = getIntent().getStringExtra(EXTRA_KEY_EXCEPTION_MESSAGE);

        String crashUrl = getIntent().getStringExtra(EXTRA_KEY_CRASH_REPORT_URL);
        String crashReportJson = getIntent().getStringExtra(EXTRA_KEY_CRASH_REPORT_JSON);

        showLogs = getIntent().getBooleanExtra(EXTRA_KEY_SHOW_LOGS, false);

        if (showCrashDialog) {
            String message = "There was a crash.";
            new AlertDialog.Builder(this)
                    .setMessage(message + "\n" + crashMessage)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAffinity();
                        }
                    })
                    .show();
        }

        if (crashUrl != null) {
            // The URL can be present without JSON when building the JSON failed in the handler,
            // which is why this case gets its own log line.
            if (crashReportJson != null) {
                try {
                    sendCrashReport(crashUrl, crashReportJson);
                } catch (Exception e) {
                    if (showLogs) {
                        Log.e("MySDK_Common", "Failed to send crash report: " + e.toString());
                    }
                }
            } else {
                if (showLogs) {
                    Log.e("MySDK_Common", "Couldn't send crash report, crash report json was null!");
                }
            }
        } else {
            if (showLogs) {
                Log.e("MySDK_Common", "Couldn't send crash report, crash report url was null!");
            }
        }

        //Close this activity and the application
        if (!showCrashDialog) {
            // finishAffinity closes this activity together with the activities of the same
            // affinity below it.
            finishAffinity();
        }
    }

    /**
     * Builds a POST carrying the JSON body; the response listener only logs the status and body
     * when showLogs is set.
     */
    private void sendCrashReport(String url, String json) throws MalformedURLException {

        URL crashReportUrl = new URL(url);

        HttpCaller httpCaller = new HttpCaller.Builder(crashReportUrl)
                .withRequestMethod(HttpCaller.RequestMethod.POST)
                .withJSON(json)
                .withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                    @Override
                    public void onHttpResponse(HttpResponse response) {
                        if (showLogs) {
                            Log.i("MySDK_Common", "Received crash report response: " + response.getStatusCode() + " " + response.getResponseBody());
                        }
                    }
                })
                .build();

        httpCaller.makeRequest();

        if (showLogs) {
            Log.i("MySDK_Common", "Crash report sent to url " + url + ": " + json);
        }
    }

}
