package com.dallario.pjsip;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;

import android.util.Log;

/**
 * One call on a MyAccount. Each change of state goes to notifyCallState on the main thread;
 * the far end is played by MyApp's host hooks.
 */
public class MyCall {

	private static final String TAG = "MyCall";

	private final MyAccount account;
	private int id;
	boolean outgoing = false;
	private boolean deleted = false;
	private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;

	public MyCall(MyAccount acc, int call_id) {
		account = acc;
		id = call_id;
	}

	public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
		Log.v(TAG, "call " + dst_uri);
		id = MyApp.nextCallId();
		outgoing = true;
		MyApp.lastCall = this;
		changeState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
		// the far end rings
		changeState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
	}

	/** Answers an incoming call with prm's status code: 1xx rings, 2xx takes it, others decline. */
	public void answer(CallOpParam prm) throws Exception {
		int code = prm.getStatusCode().swigValue();
		if (code / 100 == 1) {
			changeState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
		} else if (code / 100 == 2) {
			connected();
		} else {
			changeState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
		}
	}

	/** A call that arrives from the far end. */
	void incoming() {
		state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
	}

	void connected() {
		changeState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
		changeState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
	}

	public CallInfo getInfo() throws Exception {
		CallInfo ci = new CallInfo();
		ci.setState(state);
		ci.setStateText(stateText(state));
		return ci;
	}

	public int getId() {
		return id;
	}

	public boolean isActive() {
		return id >= 0 && !deleted && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
	}

	/** Frees the call; an active call is hung up, without a further notifyCallState. */
	public void delete() {
		deleted = true;
	}

	/** The new state is set and reported in order, on the main thread. */
	void changeState(final pjsip_inv_state newState) {
		account.app.post(new Runnable() {
			public void run() {
				if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
					return;
				}
				state = newState;
				if (account.app.observer != null) {
					account.app.observer.notifyCallState(MyCall.this);
				}
			}
		});
	}

	private static String stateText(pjsip_inv_state s) {
		switch (s) {
		case PJSIP_INV_STATE_CALLING:
			return "CALLING";
		case PJSIP_INV_STATE_INCOMING:
			return "INCOMING";
		case PJSIP_INV_STATE_EARLY:
			return "EARLY";
		case PJSIP_INV_STATE_CONNECTING:
			return "CONNECTING";
		case PJSIP_INV_STATE_CONFIRMED:
			return "CONFIRMED";
		case PJSIP_INV_STATE_DISCONNECTED:
			return "DISCONNCTD";
		default:
			return "NULL";
		}
	}
}
