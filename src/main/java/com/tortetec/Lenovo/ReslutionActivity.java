/*
 * On creation, starts a background thread that requests an XML reply from the device at the
 * address given by Util.getDeciceIP. It parses that reply for "String" elements through SaxService
 * and logs each parsed entry.
 */
package com.tortetec.Lenovo;

import android.os.Bundle;
import android.util.Log;

import com.tortetec.base.BaseActivity;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.SaxService;
import com.tortetec.util.Util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class ReslutionActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reslution);
		// The request runs off the main thread because Android throws NetworkOnMainThreadException
		// for network I/O there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = HttpUtilXml.getXML("http://" + Util.getDeciceIP() + "/Novatek/Movie/2017_0223_173101_001.MP4?custom=1&cmd=4005");
				try {
					List<HashMap<String, String>> list = SaxService.readXML(in, "String");
					for (HashMap<String, String> hashMap : list) {
						String filename = hashMap.get("String");
						System.out.println(hashMap.toString());
						Log.e("----------------", filename+"--------"+hashMap.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}	
}
