/*
 * Owns the pjsua2 Endpoint, the accounts made on it, and the observer that MyAccount and MyCall
 * read in their callbacks. init must run first: it creates the library, initializes it, adds a UDP
 * transport with default settings and starts it, in that order. addAcc then creates accounts.
 * deinit deletes them before destroying the library and clears the observer, so later callbacks
 * report nothing.
 */
package com.dallario.pjsip;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import android.util.Log;

/**
 * The SIP endpoint of the direct-call screen (PjSipCallActivity): starts the pjsua2 library and
 * holds its accounts, whose callbacks report to the observer.
 */
public class MyApp {

	private static final String TAG = "MyApp";

	private final Endpoint ep = new Endpoint();
	MyAppObserver observer;
	final List<MyAccount> accList = new ArrayList<MyAccount>();

	public void init(MyAppObserver obs, String app_dir) {
		Log.v(TAG, "init " + app_dir);
		observer = obs;
		try {
			ep.libCreate();
			ep.libInit(new EpConfig());
			ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, new TransportConfig());
			ep.libStart();
		} catch (Exception e) {
			// A failure at any step is only printed: init returns normally and the later steps are
			// skipped.
			e.printStackTrace();
		}
	}

	/** Creates the account; null when the library refuses it. */
	public MyAccount addAcc(AccountConfig cfg) {
		MyAccount acc = new MyAccount(this);
		try {
			acc.create(cfg);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The account joins accList only after create succeeds, so deinit deletes only created
		// accounts.
		accList.add(acc);
		return acc;
	}

	public void deinit() {
		for (MyAccount acc : accList) {
			acc.delete();
		}
		accList.clear();
		observer = null;
		try {
			ep.libDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
