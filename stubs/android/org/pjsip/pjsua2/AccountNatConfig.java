/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * an account's NAT settings, only held. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class AccountNatConfig {

	private boolean iceEnabled;

	public void setIceEnabled(boolean value) {
		iceEnabled = value;
	}
}
