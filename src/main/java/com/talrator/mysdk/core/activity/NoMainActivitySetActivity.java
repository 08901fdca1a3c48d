package com.talrator.mysdk.core.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talrator.mysdk.core.R;

/**
 * Class for an Activity to be launched if the Main Activity was never set.
 */
public class NoMainActivitySetActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows a static layout only. Nothing here navigates away or finishes.
        setContentView(R.layout.my_activity_nomainactivityset);
    }

}
