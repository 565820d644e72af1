/*
 * Keeps two independent booleans in a private SharedPreferences file, one for the dialer screen
 * and one for the receiver screen. Each setter commits synchronously, so a reader in another
 * component sees the value at once. Both read false until first set.
 */
package com.dallario.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Shared preference that tells whether the dialer (DialActivity) or the receiver (BidoReceiver)
 * of a translated call is on screen, so the GCM service knows where a disconnect belongs.
 */
public class ReceiverPrefs {

	private static final String RECEIVER_PREFS = "RECEIVER_PREFS";
	/** Shared Pref Keys */
	private static String isDialerActiveKey = "isDialerActive";
	private static String isReceiverActiveKey = "isReceiverActive";

	private static SharedPreferences getReceiverPrefs(Context context) {
		return context.getSharedPreferences(RECEIVER_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The stored value persists across app restarts until it is set again.
	 */
	public static void setDialerActivePrefValue(Context context, boolean isActive) {
		Editor editor = getReceiverPrefs(context).edit();
		editor.putBoolean(isDialerActiveKey, isActive);
		editor.commit();
	}

	public static boolean getDialerActivePrefValue(Context context) {
		return getReceiverPrefs(context).getBoolean(isDialerActiveKey, false);
	}

	public static void setReceiverActivePrefValue(Context context, boolean isActive) {
		Editor editor = getReceiverPrefs(context).edit();
		editor.putBoolean(isReceiverActiveKey, isActive);
		editor.commit();
	}

	public static boolean getReceiverActivePrefValue(Context context) {
		return getReceiverPrefs(context).getBoolean(isReceiverActiveKey, false);
	}
}
