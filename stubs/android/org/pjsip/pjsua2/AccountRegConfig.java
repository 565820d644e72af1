/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * an account's registration settings: the registrar, and how long a registration lasts. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class AccountRegConfig {

	private String registrarUri = "";
	/**
	 * Always 300 here; pjsua2 also has setTimeoutSec.
	 */
	private int timeoutSec = 300;

	public void setRegistrarUri(String value) {
		registrarUri = value;
	}

	public String getRegistrarUri() {
		return registrarUri;
	}

	public int getTimeoutSec() {
		return timeoutSec;
	}
}
