/*
 * Connects pjsua2 account callbacks to MyApp's observer: a registration result is forwarded as
 * code, reason and expiry, and an incoming call is wrapped in a MyCall bound to this account. The
 * observer is read again on every callback.
 */
package com.dallario.pjsip;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * The SIP account of this device on MyApp: registration results and incoming calls go to the
 * observer.
 */
public class MyAccount extends Account {

	public List<MyBuddy> buddyList = new ArrayList<MyBuddy>();
	final MyApp app;

	MyAccount(MyApp app) {
		this.app = app;
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		if (app.observer != null) {
			app.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
		}
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		// The MyCall is built before the check, so with no observer set it is created but nobody
		// is told.
		MyCall call = new MyCall(this, prm.getCallId());
		if (app.observer != null) {
			app.observer.notifyIncomingCall(call);
		}
	}
}
