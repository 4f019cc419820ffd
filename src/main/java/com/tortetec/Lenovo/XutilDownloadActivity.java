/*
 * Copies the URL and name lists passed in the launching intent into its own lists. It records
 * their count in dowSize and creates a DownloadBean before calling Xutildown.
 */
package com.tortetec.Lenovo;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.Bean.DownloadBean;
import com.tortetec.DownloadAdapter;
import com.tortetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class XutilDownloadActivity extends BaseActivity{
	ArrayList<String> mList =new ArrayList<String>();
	ArrayList<String> urlList =new ArrayList<String>();
	ArrayList<String> nameList =new ArrayList<String>();
	HashMap<String, DownloadBean> map = new HashMap<>();

	private TextView textView;

	private TextView tv;
	

	DownloadBean downloadBean;
	private String url;

	private String name;
	private String savePath;
	private int dowSize;

	private ListView listView;
	private ProgressBar progressBar;

	private DownloadAdapter adapter;

	LinearLayout layout;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		// addAll copies the extras into the lists created at declaration. A missing extra hands
		// addAll null, and it throws a NullPointerException.
		urlList.addAll(getIntent().getStringArrayListExtra("url"));
		nameList.addAll(getIntent().getStringArrayListExtra("name"));
		tv = findViewById(R.id.tv_count);

		// dowSize is taken from the URL list, so it is the number of requested downloads.
		dowSize = urlList.size();

		downloadBean = new DownloadBean();
		Xutildown();
	}

	private void Xutildown() {
	}


}
