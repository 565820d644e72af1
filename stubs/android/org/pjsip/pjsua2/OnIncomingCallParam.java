/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * what onIncomingCall is given: the id of the call that arrived.
 */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {

	private final int callId;

	OnIncomingCallParam(int callId) {
		this.callId = callId;
	}

	public int getCallId() {
		return callId;
	}
}
