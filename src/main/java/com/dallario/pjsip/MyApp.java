package com.dallario.pjsip;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.pjsip_inv_state;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The SIP endpoint of the direct-call screen (PjSipCallActivity): accounts and calls on the
 * pjsua2 stand-in. It sends nothing to the SIP domain. Every report to the observer arrives on
 * the main thread.
 * Host hooks for the far end of a call: deliverIncomingCall(), answerLastCall(), endLastCall(),
 * lastCall().
 */
public class MyApp {

	private static final String TAG = "MyApp";

	private static MyApp current = null;
	private static int lastCallId = -1;
	static MyCall lastCall = null;

	MyAppObserver observer;
	final List<MyAccount> accList = new ArrayList<MyAccount>();

	public void init(MyAppObserver obs, String app_dir) {
		Log.v(TAG, "init " + app_dir);
		observer = obs;
		current = this;
	}

	public MyAccount addAcc(AccountConfig cfg) {
		MyAccount acc = new MyAccount(this, cfg);
		accList.add(acc);
		return acc;
	}

	public void deinit() {
		accList.clear();
		observer = null;
		if (current == this) {
			current = null;
		}
	}

	void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static int nextCallId() {
		return ++lastCallId;
	}

	/** Host hook: the peer calls this device's registered account. Null when none is registered. */
	public static MyCall deliverIncomingCall() {
		if (current == null) {
			return null;
		}
		for (final MyAccount acc : current.accList) {
			if (acc.registered) {
				final MyCall call = new MyCall(acc, nextCallId());
				call.incoming();
				lastCall = call;
				current.post(new Runnable() {
					public void run() {
						if (acc.app.observer != null) {
							acc.app.observer.notifyIncomingCall(call);
						}
					}
				});
				return call;
			}
		}
		return null;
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

	/** Host hook: the last call made or delivered, or null. */
	public static MyCall lastCall() {
		return lastCall;
	}
}
