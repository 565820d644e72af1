/*
 * Reacts to the broadcast sent when this app's package is replaced: it resets the stored
 * registration state, then posts a new GCMNotificationRegistration run through a Handler.
 */
package com.dallario.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BidoUpdateReceiver extends BroadcastReceiver {

	private final String TAG = "Bido Receiver ";

	@Override
	public void onReceive(final Context context, Intent intent) {

		System.out.println(TAG + "MY Application updated" + intent.getAction());

		// Either action name matches, ignoring case and surrounding spaces; any other action does
		// nothing.
		if (intent.getAction().trim()
				.equalsIgnoreCase("android.intent.action.MY_PACKAGE_REPLACED")
				|| intent.getAction()
						.trim()
						.equalsIgnoreCase(
								"android.intent.action.PACKAGE_REPLACED")) {
			// The sent-to-server flag and stored id are cleared before the posted registration
			// runs.
			GCMNotificationRegistration.setGCMTokenServerPrefValue(context, false);
			GCMNotificationRegistration.storeRegistrationId(context, "");
			Handler handler = new Handler();

			// The posted run happens after onReceive returns; its exceptions are only printed.
			handler.post(new Runnable() {

				public void run() {

					try {
						GCMNotificationRegistration gcmRegistration = new GCMNotificationRegistration(
								context);
						gcmRegistration.registrationGCMNotification();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
