/*
 * Shows the options layout when created and adds no behaviour beyond the base activity.
 */
package com.tortetec.Lenovo;

import android.os.Bundle;

import com.tortetec.base.BaseActivity;

public class OptionsActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);
	}
}
