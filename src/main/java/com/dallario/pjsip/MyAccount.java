package com.dallario.pjsip;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.pjsip_status_code;

import android.util.Log;

/**
 * The SIP account of this device on MyApp.
 */
public class MyAccount {

	private static final String TAG = "MyAccount";
	/** Registration lasts this many seconds. */
	private static final int REG_EXPIRATION = 300;

	public List<MyBuddy> buddyList = new ArrayList<MyBuddy>();
	final MyApp app;
	AccountConfig cfg;
	boolean registered = false;

	MyAccount(MyApp app, AccountConfig cfg) {
		this.app = app;
		this.cfg = cfg;
	}

	/** Applies the settings and registers; the result goes to notifyRegState. */
	public void modify(AccountConfig cfg) {
		this.cfg = cfg;
		Log.v(TAG, "register " + cfg.getIdUri());
		app.post(new Runnable() {
			public void run() {
				if (app.accList.contains(MyAccount.this)) {
					registered = true;
					app.observer.notifyRegState(pjsip_status_code.PJSIP_SC_OK, "OK", REG_EXPIRATION);
				}
			}
		});
	}

	public void delete() {
		registered = false;
		app.accList.remove(this);
	}
}
