/*
 * An activity that only sets the activity_wifi_direct layout when created, on top of whatever
 * BaseActivity does.
 */
package com.tortetec;

import android.os.Bundle;

import com.tortetec.Lenovo.R;
import com.tortetec.base.BaseActivity;

public class WifiDirectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_direct);
    }
}
