package com.dallario.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BidoUpdateReceiver extends BroadcastReceiver {

	private final String TAG = "Bido Receiver ";

	@Override
	public void onReceive(final Context arg0, Intent arg1) {

		final Context context = BIDOAPP.getContext();

		System.out.println(TAG + "MY Application updated" + arg1.getAction());

		// On either package-replaced action, the stored token flag is set to false and the stored
		// registration id is cleared before registration runs again.
		if (arg1.getAction().trim()
				.equalsIgnoreCase("android.intent.action.MY_PACKAGE_REPLACED")
				|| arg1.getAction()
						.trim()
						.equalsIgnoreCase(
								"android.intent.action.PACKAGE_REPLACED")) {
			GCMNotificationRegistration.setGCMTokenServerPrefValue(arg0, false);
			GCMNotificationRegistration.storeRegistrationId(arg0, "");
			// The Handler is created in onReceive, which runs on the main thread, so post runs the
			// registration on the main looper after onReceive returns.
			Handler handler = new Handler();

			handler.post(new Runnable() {

				public void run() {

					try {
						GCMNotificationRegistration gcmRegistration = new GCMNotificationRegistration(
								arg0);
						gcmRegistration.registrationGCMNotification();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
