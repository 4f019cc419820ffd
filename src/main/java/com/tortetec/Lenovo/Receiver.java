/*
 * Listens for connectivity broadcasts and, when the Wi-Fi network reports itself connected, calls
 * back the one listener set on the receiver. getInstance lazily creates a single static receiver,
 * so code that sets the listener and code that registers the receiver share that instance.
 */
package com.tortetec.Lenovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
	private static Receiver networkChange;
	private static final String TAG = "wifiReceiver";
	private WifiConnectedListener mListener;

	public static Receiver getInstance() {
		if (networkChange == null) {
			networkChange = new Receiver();
		}
		return networkChange;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 // Disconnect broadcasts fall through. Only a connected Wi-Fi state logs and notifies.
		 if (wifiNetInfo.isConnected()){
			 Log.e(TAG, "isConnected");
			 if (mListener != null) {
					mListener.wifiConnectedListener();
			 }
		 }
	}

	/**
	 * Replaces any earlier listener. Passing null stops the callback.
	 */
	public void setWifiConnectedListener(WifiConnectedListener mListener) {
		this.mListener = mListener;
	}

	public interface WifiConnectedListener {
		void wifiConnectedListener();
	}

}
