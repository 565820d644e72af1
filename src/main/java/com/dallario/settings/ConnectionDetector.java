/*
 * Reads the active network from ConnectivityManager on every call, so the answer is never cached.
 * Both checks are false when there is no manager or no active network. They are true only once the
 * network is connected, not while it is still connecting, and the WiFi check also requires
 * TYPE_WIFI.
 */
package com.dallario.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, read from the ConnectivityManager.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isConnectingToWiFi() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return null;
		}
		return connectivity.getActiveNetworkInfo();
	}
}
