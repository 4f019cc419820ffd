/*
 * Shows the playback layout when created and leaves everything else to the base activity.
 */
package com.tortetec.Lenovo;

import android.os.Bundle;
import android.widget.VideoView;

import com.tortetec.base.BaseActivity;

public class PlayActivity extends BaseActivity{
	private VideoView mVideoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
	}

}
