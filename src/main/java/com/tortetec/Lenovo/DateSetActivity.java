/*
 * Shows the activity_data_set layout on top of BaseActivity's setup, with no further view wiring
 * or state.
 */
package com.tortetec.Lenovo;

import android.os.Bundle;

import com.tortetec.base.BaseActivity;

public class DateSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_set);

    }
}
