/*
 * Ties one pjsua2 call to its account, so each state change reaches the observer held by that
 * account's MyApp, when one is set.
 */
package com.dallario.pjsip;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallStateParam;

/**
 * One call on a MyAccount; each change of state goes to the observer.
 */
public class MyCall extends Call {

	private final MyAccount account;

	public MyCall(MyAccount acc, int call_id) {
		super(acc, call_id);
		account = acc;
	}

	@Override
	public void onCallState(OnCallStateParam prm) {
		if (account.app.observer != null) {
			account.app.observer.notifyCallState(this);
		}
	}
}
