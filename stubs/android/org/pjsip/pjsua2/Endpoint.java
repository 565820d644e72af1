/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * the library's endpoint, which the app starts and stops, and the far end's hooks for a host
 * (test or start run): deliverIncomingCall(), answerLastCall(), endLastCall(), lastCall().
 * No SIP traffic: accounts register at once and calls change state as the hooks say. Every
 * callback arrives on the main looper, in order.
 */
package org.pjsip.pjsua2;

import android.os.Handler;
import android.os.Looper;

public class Endpoint {

	static boolean started = false;
	private static int lastCallId = -1;
	static Call lastCall = null;

	/**
	 * Does nothing and never throws, unlike pjsua2's, which builds the library.
	 */
	public void libCreate() throws Exception {
	}

	public void libInit(EpConfig prm) throws Exception {
	}

	public void transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
	}

	public void libStart() throws Exception {
		started = true;
	}

	public void libDestroy() throws Exception {
		// Leaves lastCall and queued state changes; pjsua2 hangs up all calls.
		started = false;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static int nextCallId() {
		// Ids keep rising; pjsua reuses freed call slots.
		return ++lastCallId;
	}

	/** Host hook: the peer calls the first registered account. False when none is registered. */
	public static boolean deliverIncomingCall() {
		if (Account.registered.isEmpty()) {
			return false;
		}
		final Account acc = Account.registered.get(0);
		final OnIncomingCallParam prm = new OnIncomingCallParam(nextCallId());
		post(new Runnable() {
			public void run() {
				if (Account.registered.contains(acc)) {
					acc.onIncomingCall(prm);
				}
			}
		});
		return true;
	}

	/** Host hook: the far end answers the last outgoing call. */
	public static void answerLastCall() {
		if (lastCall != null && lastCall.outgoing) {
			lastCall.connected();
		}
	}

	/** Host hook: the far end hangs up the last call (declines it, before an answer). */
	public static void endLastCall() {
		if (lastCall != null) {
			lastCall.changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
		}
	}

	/** Host hook: the last call made or taken by the app, or null. */
	public static Call lastCall() {
		return lastCall;
	}
}
