/*
 * Callbacks that MyApp's accounts and calls invoke on the screen passed to MyApp.init.
 */
package com.dallario.pjsip;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * What MyApp reports to the call screen (PjSipCallActivity).
 */
public interface MyAppObserver {

	void notifyRegState(pjsip_status_code code, String reason, int expiration);

	void notifyIncomingCall(MyCall call);

	void notifyCallState(MyCall call);

	void notifyBuddyState(MyBuddy buddy);
}
