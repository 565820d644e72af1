/*
 * Declares a started-only service, since onBind returns null. Its static helper sends the end-call
 * broadcast through the application context, so the helper works without a service instance.
 */
package com.dallario.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dallario.main.BIDOAPP;

/**
 * Background service started from the landing screen. It also sends the
 * end-call broadcast when the peer has gone offline.
 */
public class BidoBackgroundService extends Service {
	private static final String TAG = "BidoBackgroundService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sends "bido.main.END_CALL", which the calling screens receive to end the call.
	 */
	public static void sendCallEndBroadcast() {
		// The action string must match the one the calling screens register for; the intent
		// carries no extras.
		Intent intent = new Intent("bido.main.END_CALL");
		BIDOAPP.getContext().sendBroadcast(intent);
		Log.v(TAG, "End call broadcast sent");
	}
}
