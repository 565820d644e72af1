/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * one call. makeCall rings the far end; the far end answers or hangs up through Endpoint's
 * hooks. Each change of state goes to onCallState on the main looper, in order. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class Call {

	private int id;
	boolean outgoing = false;
	private boolean deleted = false;
	private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;

	/** With the id given to Account.onIncomingCall, the new object takes that incoming call. */
	public Call(Account acc, int call_id) {
		id = call_id;
		if (call_id >= 0) {
			state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
			Endpoint.lastCall = this;
		}
	}

	public void onCallState(OnCallStateParam prm) {
	}

	/**
	 * dst_uri and prm are ignored; pjsua2 throws on an invalid URI.
	 */
	public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
		id = Endpoint.nextCallId();
		outgoing = true;
		Endpoint.lastCall = this;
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

	void connected() {
		changeState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
		changeState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
	}

	public CallInfo getInfo() throws Exception {
		// Only the state and its text are set; pjsua2 fills many more fields.
		CallInfo ci = new CallInfo();
		ci.setState(state);
		ci.setStateText(state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED ? "DISCONNCTD"
				: state.name().substring("PJSIP_INV_STATE_".length()));
		return ci;
	}

	public int getId() {
		return id;
	}

	public boolean isActive() {
		return id >= 0 && !deleted && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
	}

	/** Frees the call; an active call is hung up, without a further onCallState. */
	public void delete() {
		deleted = true;
	}

	void changeState(final pjsip_inv_state newState) {
		// By default pjsua2 calls back on its worker thread, not the main looper.
		Endpoint.post(new Runnable() {
			public void run() {
				if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
					return;
				}
				state = newState;
				onCallState(new OnCallStateParam());
			}
		});
	}
}
