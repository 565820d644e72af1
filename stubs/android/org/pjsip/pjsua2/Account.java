/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * an account. With a registrar URI, create and modify register at once (reported to onRegState
 * on the main looper); Endpoint.deliverIncomingCall() reaches onIncomingCall. No SIP traffic.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class Account {

	/** Registered accounts, in the order they registered. */
	static final List<Account> registered = new ArrayList<Account>();

	private boolean created = false;

	public void create(AccountConfig cfg) throws Exception {
		if (!Endpoint.started) {
			throw new Exception("library not started");
		}
		created = true;
		register(cfg);
	}

	public void modify(AccountConfig cfg) throws Exception {
		if (!created) {
			throw new Exception("account not created");
		}
		register(cfg);
	}

	public void delete() {
		created = false;
		registered.remove(this);
	}

	public void onRegState(OnRegStateParam prm) {
	}

	public void onIncomingCall(OnIncomingCallParam prm) {
	}

	/**
	 * Registration always succeeds with 200 OK and the configured timeout; real pjsua2 sends
	 * REGISTER and reports the registrar's answer, which can fail.
	 */
	private void register(AccountConfig cfg) {
		if (cfg.getRegConfig().getRegistrarUri().length() == 0) {
			return;
		}
		final int expiration = cfg.getRegConfig().getTimeoutSec();
		Endpoint.post(new Runnable() {
			public void run() {
				if (created) {
					if (!registered.contains(Account.this)) {
						registered.add(Account.this);
					}
					onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", expiration));
				}
			}
		});
	}
}
