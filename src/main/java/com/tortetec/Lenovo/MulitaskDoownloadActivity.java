/*
 * Opens a download screen that reads parallel lists of URLs and names from the launching intent
 * and sets up a vertical RecyclerView for them.
 */
package com.tortetec.Lenovo;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.MediaFile;
import com.tortetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MulitaskDoownloadActivity extends BaseActivity{
	ArrayList<String> urlList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	private List<MediaFile> datas = new ArrayList<MediaFile>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muti_download);
		// The "url" and "name" extras replace the empty lists set at declaration, so a missing
		// extra leaves the field null.
		urlList = getIntent().getStringArrayListExtra("url");
		nameList = getIntent().getStringArrayListExtra("name");
		RecyclerView mRecyclerView = findViewById(R.id.down_recycler);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
	}
}
