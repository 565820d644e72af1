/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * a snapshot of a call's state. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class CallInfo {

	private pjsip_inv_state state;
	private String stateText;

	public pjsip_inv_state getState() {
		return state;
	}

	public void setState(pjsip_inv_state value) {
		state = value;
	}

	public String getStateText() {
		return stateText;
	}

	public void setStateText(String value) {
		stateText = value;
	}
}
